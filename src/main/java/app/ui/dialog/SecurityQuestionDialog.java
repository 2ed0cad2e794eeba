package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velvedex.android.timeapplock.R;

import app.text.span.LockTypeAdapter;
import app.text.span.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;

public class SecurityQuestionDialog extends c.n.d.c_2 {

    public final static ArrayList<String> QUESTIONS =
            new ArrayList<>(Arrays.asList(
                    "In what city or town was your first job?",
                    "What is your maternal grandmother's maiden name?",
                    "What is the name of a college you applied to but didn't attend?",
                    "What was your childhood phone number?",
                    "Custom Question"
            ));

    public EditText customQuestionInput;
    public EditText answerInput;
    public ImageButton doneButton;
    public TextView questionLabel;
    public Spinner questionSpinner;

    public String selectedQuestion;

    @Override
    public Dialog w0(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(g());
        View mainView = inflater.inflate(R.layout.dialog_security_question, null);

        questionSpinner = mainView.findViewById(R.id.spinnerSecurityQuestion);
        questionLabel = mainView.findViewById(R.id.textQuestionSecurityQuestionStatic);
        customQuestionInput = mainView.findViewById(R.id.editTextQuestion);
        answerInput = mainView.findViewById(R.id.editTextAnswer);
        doneButton = mainView.findViewById(R.id.buttonDoneSecurityQuestion);

        ArrayAdapter<String> arrayAdapter = new LockTypeAdapter(g(), QUESTIONS, 1);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        questionSpinner.setAdapter(arrayAdapter);

        String storedSecurityQuestion = PrefsStore.getStringPref("STRING_SECURITY_QUESTION", g());
        if(QUESTIONS.contains(storedSecurityQuestion)) { // Predefined Question
            customQuestionInput.setText("");
            answerInput.setText(PrefsStore.getStringPref("STRING_SECURITY_QUESTION_ANSWER", g()));

            questionSpinner.setSelection(QUESTIONS.indexOf(storedSecurityQuestion));
        } else if (storedSecurityQuestion.equals("")) {
            // DEFAULT case
            questionSpinner.setSelection(0);
        } else {
            if(!QUESTIONS.contains(storedSecurityQuestion)) {
                // Custom Question
                questionSpinner.setSelection(QUESTIONS.indexOf("Custom Question"));

                customQuestionInput.setText(storedSecurityQuestion);
                answerInput.setText(PrefsStore.getStringPref("STRING_SECURITY_QUESTION_ANSWER", g()));
            }
        }

        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Hides or shows the custom question input
                if(position == QUESTIONS.indexOf("Custom Question")) {
                    questionLabel.setVisibility(View.VISIBLE);
                    customQuestionInput.setVisibility(View.VISIBLE);
                } else { // Anything that is not custom question
                    questionLabel.setVisibility(View.GONE);
                    customQuestionInput.setVisibility(View.GONE);
                }

                selectedQuestion = QUESTIONS.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String question;
                if(selectedQuestion.equals("Custom Question")) {
                    question = customQuestionInput.getText().toString();
                } else {
                    question = selectedQuestion;
                }

                String answer = answerInput.getText().toString();

                if(question.equals("")) {
                    Toast.makeText(g(), "Please enter a security question.",
                            Toast.LENGTH_SHORT).show();
                } else if(answer.equals("")) {
                    Toast.makeText(g(), "Please provide an answer to your security question.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Store the result!
                    PrefsStore.putStringPref("STRING_SECURITY_QUESTION", g(), question);
                    PrefsStore.putStringPref("STRING_SECURITY_QUESTION_ANSWER", g(),
                            answer);

                    Toast.makeText(g(),
                            "Updated security question.",
                            Toast.LENGTH_SHORT).show();

                    w().D(j_2, Activity.RESULT_OK, null);
                    v0(false, false);
                }
            }
        });

        c.b.k.d_2.a builder = new d.c.b.c.z.b_2(g(), R.style.MaterialAlertDialog_Rounded);
        builder.a_5.q = mainView;
        builder.a_5.p = 0;
        builder.a_5.r = false;

        Dialog dialog = builder.b();
        return dialog;
    }
}
