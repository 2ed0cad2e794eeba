/*
 * On dialog dismissal, sets IS_THIS_APP_LOCKED to true, then calls ActivityMain.popTabHistory,
 * where the click listener calls popTabFragment instead.
 */
package app.settings;

import android.content.DialogInterface;

import app.text.span.PrefsStore;

import com.velvedex.android.timeapplock.ActivityMain;

public class LockDismissListener implements DialogInterface.OnDismissListener {
    public final ActivityMain activity;

    public LockDismissListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        PrefsStore.putBoolPref("IS_THIS_APP_LOCKED",activity,true);
        ActivityMain.popTabHistory(activity);
    }
}
