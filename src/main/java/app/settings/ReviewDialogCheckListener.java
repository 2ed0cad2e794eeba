/*
 * Saves the checkbox state as the "don't show the review dialog again" preference every time the
 * user toggles it, using the fragment's activity.
 */
package app.settings;

import android.widget.CompoundButton;

import app.text.span.PrefsStore;

public class ReviewDialogCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final ThemeFragment fragment;

    public ReviewDialogCheckListener(ThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        PrefsStore.putBoolPref("IS_DONT_SHOW_REVIEW_DIALOG_AGAIN", fragment.getActivity(), checked);
    }
}
