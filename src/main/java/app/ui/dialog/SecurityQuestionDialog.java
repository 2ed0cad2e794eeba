/*
 * Lets the user pick one of four preset security questions or write a custom one, enter an answer,
 * and save both to preferences. On creation it fills the spinner from QUESTIONS and restores any
 * stored question. A preset selects its own entry, a non-empty unknown string selects "Custom
 * Question" and fills the custom field, and an empty string selects the first entry. The spinner
 * listener keeps selectedQuestion in step and shows or hides the custom-question views. The done
 * button validates both fields, stores them, notifies the target fragment and closes.
 */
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.velvedex.android.timeapplock.R;

import app.text.span.LockTypeAdapter;
import app.text.span.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;

public class SecurityQuestionDialog extends DialogFragment {

    /**
     * Spinner positions equal list indices. "Custom Question" must stay in the list, at index 4
     * now, because restore and selection both find it by its text. A stored question equal to that
     * literal text counts as a preset.
     */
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

    /**
     * Set only by onItemSelected, and the done handler reads it, so it relies on the spinner's
     * selection callback having run before done is tapped.
     */
    public String selectedQuestion;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View mainView = inflater.inflate(R.layout.dialog_security_question, null);

        questionSpinner = mainView.findViewById(R.id.spinnerSecurityQuestion);
        questionLabel = mainView.findViewById(R.id.textQuestionSecurityQuestionStatic);
        customQuestionInput = mainView.findViewById(R.id.editTextQuestion);
        answerInput = mainView.findViewById(R.id.editTextAnswer);
        doneButton = mainView.findViewById(R.id.buttonDoneSecurityQuestion);

        ArrayAdapter<String> arrayAdapter = new LockTypeAdapter(getActivity(), QUESTIONS, 1);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        questionSpinner.setAdapter(arrayAdapter);

        String storedSecurityQuestion = PrefsStore.getStringPref("STRING_SECURITY_QUESTION", getActivity());
        // The stored text decides the start state. A preset gives its own index. An empty string
        // gives index 0 with both fields empty. Anything else gives index 4 with the text restored
        // into the custom field. The saved answer is restored only in the first and last cases.
        if(QUESTIONS.contains(storedSecurityQuestion)) { // Predefined Question
            customQuestionInput.setText("");
            answerInput.setText(PrefsStore.getStringPref("STRING_SECURITY_QUESTION_ANSWER", getActivity()));

            questionSpinner.setSelection(QUESTIONS.indexOf(storedSecurityQuestion));
        } else if (storedSecurityQuestion.equals("")) {
            // DEFAULT case
            questionSpinner.setSelection(0);
        } else {
            if(!QUESTIONS.contains(storedSecurityQuestion)) {
                // Custom Question
                questionSpinner.setSelection(QUESTIONS.indexOf("Custom Question"));

                customQuestionInput.setText(storedSecurityQuestion);
                answerInput.setText(PrefsStore.getStringPref("STRING_SECURITY_QUESTION_ANSWER", getActivity()));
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
                    // For a custom question, the text is read from the input at tap time, not
                    // stored earlier.
                    question = customQuestionInput.getText().toString();
                } else {
                    question = selectedQuestion;
                }

                String answer = answerInput.getText().toString();

                // The question is checked before the answer, so when both are empty only the
                // question toast shows. Nothing is stored unless both are non-empty.
                if(question.equals("")) {
                    Toast.makeText(getActivity(), "Please enter a security question.",
                            Toast.LENGTH_SHORT).show();
                } else if(answer.equals("")) {
                    Toast.makeText(getActivity(), "Please provide an answer to your security question.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Store the result!
                    PrefsStore.putStringPref("STRING_SECURITY_QUESTION", getActivity(), question);
                    PrefsStore.putStringPref("STRING_SECURITY_QUESTION_ANSWER", getActivity(),
                            answer);

                    Toast.makeText(getActivity(),
                            "Updated security question.",
                            Toast.LENGTH_SHORT).show();

                    // The data intent is null, so the target fragment learns of the save only
                    // through RESULT_OK and the request code.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                    dismiss();
                }
            }
        });

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MaterialAlertDialog_Rounded);
        builder.setView(mainView);

        Dialog dialog = builder.create();
        return dialog;
    }
}
