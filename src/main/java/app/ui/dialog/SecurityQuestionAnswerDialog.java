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

import com.velvedex.android.timeapplock.R;

import app.text.span.AppLockUtils;
import app.text.span.PrefsStore;

public class SecurityQuestionAnswerDialog extends c.n.d.c_2{

    public ImageButton doneButton;
    public TextView doneLabel;

    public TextView titleText;
    public EditText answerInput;

    public TextView securityQuestionLabel;
    public TextView currentPasswordText;
    public TextView passwordInfoText;

    public boolean unlocked = false;

    public static SecurityQuestionAnswerDialog newInstance(boolean isSecurityQuestion) {
        SecurityQuestionAnswerDialog dialog = new SecurityQuestionAnswerDialog();

        Bundle bundle = new Bundle();
        bundle.putBoolean("BUNDLE_IS_SECURITY_QUESTION", isSecurityQuestion);
        dialog.m0(bundle);

        return dialog;
    }

    public void showUnlockedState() {
        unlocked = true;

        doneLabel.setText("Go to app");
        answerInput.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);

        securityQuestionLabel.setVisibility(View.VISIBLE);

        currentPasswordText.setVisibility(View.VISIBLE);
        passwordInfoText.setVisibility(View.VISIBLE);

        currentPasswordText.setText(AppLockUtils.getLockDisplayText(g()));

        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(g() != null) {
                    currentPasswordText.setText(AppLockUtils.getLockDisplayText(g()));
                    handler.postDelayed(this, 1000);
                }
            }
        });

        String lockType = PrefsStore.getStringPref("STRING_LOCK_TYPE", g());
        String timeFormat = PrefsStore.getStringPref("STRING_TIME_FORMAT", g());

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
                result += " + \nPIN (" + PrefsStore.getStringPref("STRING_PIN", g()) + ")";
            }

            passwordInfoText.setText(result);
        } else {
            passwordInfoText.setVisibility(View.GONE);
        }
    }

    @Override
    public Dialog w0(Bundle savedInstanceState) {

        boolean isSecurityQuestion = g.getBoolean("BUNDLE_IS_SECURITY_QUESTION");

        LayoutInflater inflater = LayoutInflater.from(g());
        View mainView = inflater.inflate(R.layout.dialog_security_question_answer, null);

        doneButton = mainView.findViewById(R.id.buttonDoneSecurityQuestionAnswer);
        doneLabel = mainView.findViewById(R.id.textbuttonDoneSecurityQuestionAnswer);
        titleText = mainView.findViewById(R.id.textSecurityQuestionAnswer);
        answerInput = mainView.findViewById(R.id.editTextAnswerLocked);

        securityQuestionLabel = mainView.findViewById(R.id.textSecurityQuestionAnswerPasswordStatic);
        currentPasswordText = mainView.findViewById(R.id.textCurrentPasswordSecQuestionAnswer);
        passwordInfoText = mainView.findViewById(R.id.textPasswordInfoSecQuestionAsnwer);

        if(!isSecurityQuestion) {
            String question = PrefsStore.getStringPref("STRING_SECURITY_QUESTION", g());
            final String answer = PrefsStore.getStringPref("STRING_SECURITY_QUESTION_ANSWER", g());

            unlocked = false;

            securityQuestionLabel.setVisibility(View.GONE);
            currentPasswordText.setVisibility(View.GONE);
            passwordInfoText.setVisibility(View.GONE);

            titleText.setText(question);

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!unlocked) { // initial phase
                        if(answer.toLowerCase().equals(answerInput.getText().toString().toLowerCase())) {
                            showUnlockedState();
                        } else {
                            answerInput.setText("");
                            Toast.makeText(g(), "Wrong answer.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if(unlocked) {
                            // launch Intent
                            Intent intent = new Intent();
                            intent.putExtra("EXTRA_IS_UNLOCKED", true);

                            w().D(j_2, Activity.RESULT_OK, intent);
                            v0(false, false);
                        }
                    }
                }
            });
        } else {
            showUnlockedState(); // Update UI.

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Launch intents...
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_IS_UNLOCKED", true);

                    w().D(j_2, Activity.RESULT_OK, intent);
                    v0(false, false);
                }
            });
        }

        c.b.k.d_2.a builder = new d.c.b.c.z.b_2(g(), R.style.MaterialAlertDialog_Rounded);
        builder.a_5.q = mainView;
        builder.a_5.p = 0;
        builder.a_5.r = false;

        Dialog dialog = builder.b();
        return dialog;
    }
}
