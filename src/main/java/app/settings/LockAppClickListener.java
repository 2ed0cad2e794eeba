/*
 * On click, stores IS_THIS_APP_LOCKED as true and then pops the current tab fragment via
 * ActivityMain.popTabFragment.
 */
package app.settings;

import android.view.View;

import app.text.span.PrefsStore;

import com.velvedex.android.timeapplock.ActivityMain;

public class LockAppClickListener implements View.OnClickListener {
    public final ActivityMain activity;
    public LockAppClickListener(ActivityMain activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        PrefsStore.putBoolPref("IS_THIS_APP_LOCKED",activity,true);

        ActivityMain.popTabFragment(activity);
    }
}
