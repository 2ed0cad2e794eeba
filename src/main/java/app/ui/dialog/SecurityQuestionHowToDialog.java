/*
 * Shows a hint dialog with a button that only closes it and a checkbox whose checked state is
 * written straight to IS_SECURITY_QUESTION_HOW_TO_DISABLED on every change. Closing the dialog
 * does not touch the preference, so unchecking before closing stores false again.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.velvedex.android.timeapplock.R;

import app.text.span.PrefsStore;

public class SecurityQuestionHowToDialog extends DialogFragment {

    public ImageButton gotItButton;
    public CheckBox dontShowCheck;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View mainView = inflater.inflate(R.layout.dialog_security_question_hint, null);

        gotItButton = mainView.findViewById(R.id.buttonGotItSecQHowT);
        dontShowCheck = mainView.findViewById(R.id.chkDontShowSecurityQHowTo);

        // The preference is written on each toggle rather than on close. The checkbox starts in
        // its layout state, not the stored value, because nothing here reads the preference back.
        dontShowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                PrefsStore.putBoolPref("IS_SECURITY_QUESTION_HOW_TO_DISABLED",
                        getActivity(), checked);
            }
        });

        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // do nothing just close.
                dismiss();
            }
        });

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MaterialAlertDialog_Rounded);
        builder.setView(mainView);

        Dialog dialog = builder.create();
        return dialog;
    }
}
