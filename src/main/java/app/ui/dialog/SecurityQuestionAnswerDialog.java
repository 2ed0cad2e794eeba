/*
 * Shows the current lock password, either behind the stored security question or straight away,
 * depending on the boolean argument from newInstance. With false, the user must type the stored
 * answer, compared case-insensitively, before showUnlockedState reveals the password. With true,
 * showUnlockedState runs at once. In both cases the done button's final tap sends
 * EXTRA_IS_UNLOCKED as true with RESULT_OK to the target fragment and dismisses. The unlocked
 * field records which of the two steps the done button is on.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.velvedex.android.timeapplock.R;

import app.text.span.AppLockUtils;
import app.text.span.PrefsStore;

public class SecurityQuestionAnswerDialog extends DialogFragment{

    public ImageButton doneButton;
    public TextView doneLabel;

    public TextView titleText;
    public EditText answerInput;

    public TextView securityQuestionLabel;
    public TextView currentPasswordText;
    public TextView passwordInfoText;

    /**
     * Stays false until showUnlockedState runs. The done button reads it to choose between
     * checking the answer and finishing.
     */
    public boolean unlocked = false;

    /**
     * The flag is stored in the arguments so it survives fragment re-creation. Passing true skips
     * the answer step.
     */
    public static SecurityQuestionAnswerDialog newInstance(boolean isSecurityQuestion) {
        SecurityQuestionAnswerDialog dialog = new SecurityQuestionAnswerDialog();

        Bundle bundle = new Bundle();
        bundle.putBoolean("BUNDLE_IS_SECURITY_QUESTION", isSecurityQuestion);
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * onCreateDialog must have bound every view field first, since this method only changes their
     * text and visibility.
     */
    public void showUnlockedState() {
        unlocked = true;

        doneLabel.setText("Go to app");
        answerInput.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);

        securityQuestionLabel.setVisibility(View.VISIBLE);

        currentPasswordText.setVisibility(View.VISIBLE);
        passwordInfoText.setVisibility(View.VISIBLE);

        currentPasswordText.setText(AppLockUtils.getLockDisplayText(getActivity()));

        // The handler uses the looper of the thread running onCreateDialog, the main thread. The
        // runnable repaints the password text at once and then every 1000 ms, rescheduling itself
        // only while getActivity() is non-null, so the loop stops once the fragment is detached.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null) {
                    currentPasswordText.setText(AppLockUtils.getLockDisplayText(getActivity()));
                    handler.postDelayed(this, 1000);
                }
            }
        });

        String lockType = PrefsStore.getStringPref("STRING_LOCK_TYPE", getActivity());
        String timeFormat = PrefsStore.getStringPref("STRING_TIME_FORMAT", getActivity());

        // Builds the password description from the lock type and time format. For example,
        // "Reverse Time + PIN" with "24-hour" and PIN 1234 yields "Reverse Time (24h) + \nPIN
        // (1234)". A lock type matching none of the listed strings leaves the base empty, giving
        // only a suffix such as " (12h)".
        if(!lockType.equals("PIN only")) {
            String result = "";
            if(lockType.equals("Current Time") || lockType.equals("Current Time + PIN")) {
                result = "Current Time";
            } else if(lockType.equals("Reverse Time") || lockType.equals("Reverse Time + PIN")) {
                result = "Reverse Time";
            }

            if(timeFormat.equals("12-hour")) {
                result += " (12h)";
            } else if (timeFormat.equals("24-hour")) {
                result += " (24h)";
            }

            if(lockType.equals("Current Time + PIN") || lockType.equals("Reverse Time + PIN")) {
                result += " + \nPIN (" + PrefsStore.getStringPref("STRING_PIN", getActivity()) + ")";
            }

            passwordInfoText.setText(result);
        } else {
            passwordInfoText.setVisibility(View.GONE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        boolean isSecurityQuestion = getArguments().getBoolean("BUNDLE_IS_SECURITY_QUESTION");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View mainView = inflater.inflate(R.layout.dialog_security_question_answer, null);

        doneButton = mainView.findViewById(R.id.buttonDoneSecurityQuestionAnswer);
        doneLabel = mainView.findViewById(R.id.textbuttonDoneSecurityQuestionAnswer);
        titleText = mainView.findViewById(R.id.textSecurityQuestionAnswer);
        answerInput = mainView.findViewById(R.id.editTextAnswerLocked);

        securityQuestionLabel = mainView.findViewById(R.id.textSecurityQuestionAnswerPasswordStatic);
        currentPasswordText = mainView.findViewById(R.id.textCurrentPasswordSecQuestionAnswer);
        passwordInfoText = mainView.findViewById(R.id.textPasswordInfoSecQuestionAsnwer);

        // Answer path: the password views start hidden, and the stored question becomes the title.
        if(!isSecurityQuestion) {
            String question = PrefsStore.getStringPref("STRING_SECURITY_QUESTION", getActivity());
            // Declared final so the click listener below can capture it.
            final String answer = PrefsStore.getStringPref("STRING_SECURITY_QUESTION_ANSWER", getActivity());

            unlocked = false;

            securityQuestionLabel.setVisibility(View.GONE);
            currentPasswordText.setVisibility(View.GONE);
            passwordInfoText.setVisibility(View.GONE);

            titleText.setText(question);

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!unlocked) { // initial phase
                        // Both sides are lower-cased with the default locale, so "Paris" matches
                        // "paris". A wrong answer clears the input and leaves unlocked false, so
                        // the next tap checks again.
                        if(answer.toLowerCase().equals(answerInput.getText().toString().toLowerCase())) {
                            showUnlockedState();
                        } else {
                            answerInput.setText("");
                            Toast.makeText(getActivity(), "Wrong answer.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if(unlocked) {
                            // launch Intent
                            Intent intent = new Intent();
                            // Second tap after a correct answer: the result is delivered to the
                            // target fragment before the dialog dismisses.
                            intent.putExtra("EXTRA_IS_UNLOCKED", true);

                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                            dismiss();
                        }
                    }
                }
            });
        } else {
            // Direct path: the unlocked view is set up at creation, so a single tap on done
            // finishes.
            showUnlockedState(); // Update UI.

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Launch intents...
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_IS_UNLOCKED", true);

                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    dismiss();
                }
            });
        }

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MaterialAlertDialog_Rounded);
        builder.setView(mainView);

        Dialog dialog = builder.create();
        return dialog;
    }
}
