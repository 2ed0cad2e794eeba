/*
 * Copies a checkbox straight into the IS_DONT_SHOW_REVIEW_DIALOG_AGAIN preference on every toggle,
 * so unchecking it clears the flag again.
 */
package app.settings;

import android.widget.CompoundButton;

import app.text.span.PrefsStore;

import com.velvedex.android.timeapplock.ActivityMain;

public class ReviewDialogCheckListener2 implements CompoundButton.OnCheckedChangeListener {
    public final ActivityMain activity;
    public ReviewDialogCheckListener2(ActivityMain activity) {
        this.activity = activity;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        PrefsStore.putBoolPref("IS_DONT_SHOW_REVIEW_DIALOG_AGAIN",activity,checked);
    }
}
