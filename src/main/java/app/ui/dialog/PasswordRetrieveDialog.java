/*
 * Presents two password-recovery methods, fingerprint and security question, in one dialog whose
 * behaviour depends on the integer operation that newInstance stores in the arguments. With
 * operation 0 it shows whether each method is ready. Fingerprint state comes from BiometricManager
 * on Android 10 and later, or from FingerprintManagerCompat before that, and the security-question
 * check mark follows whether a question is stored. Under operation 0 a result goes to the target
 * fragment on every dismissal. With operation 1 each button sends a result naming the chosen
 * method and then dismisses. Both paths call the target fragment's onActivityResult, so callers
 * must set a target fragment.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import androidx.appcompat.app.AlertDialog;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.velvedex.android.timeapplock.R;

import app.text.span.PrefsStore;

public class PasswordRetrieveDialog extends DialogFragment {


    public ImageButton fingerprintButton;
    public ImageButton securityQuestionButton;

    public ImageView fingerprintCheck;
    public ImageView securityQuestionCheck;

    public TextView fingerprintDescription;
    public TextView securityQuestionDescription;

    /**
     * Set to true only by the security-question button under operation 0. It is reported as
     * IS_SECURITY_QUESTION when the dialog closes.
     */
    public boolean securityQuestionUsed = false;


    /**
     * The operation is kept in the arguments bundle, which survives fragment re-creation, so
     * onCreateDialog and onDismiss can both read it. Any value other than 0 or 1 leaves the views
     * with their layout defaults and no click handlers.
     */
    public static PasswordRetrieveDialog newInstance(int operation) {
        PasswordRetrieveDialog dialog = new PasswordRetrieveDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_OPERATION", operation);
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Under operation 0, however the dialog closes, RESULT_OK goes to the target fragment with
     * IS_SECURITY_QUESTION set to securityQuestionUsed. Under operation 1 the buttons have already
     * sent their own result, so nothing is sent here.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        int operation = getArguments().getInt("BUNDLE_OPERATION");
        if(operation == 0) {
            Log.d("DialogRetrieve", "dismissed");
            Intent intent = new Intent();
            intent.putExtra("IS_SECURITY_QUESTION", securityQuestionUsed);

            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View mainView = inflater.inflate(R.layout.dialog_password_retrieval, null);
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MaterialAlertDialog_Rounded);

        // Reset on each creation, so a re-created dialog starts with no method chosen.
        securityQuestionUsed = false;

        fingerprintButton = mainView.findViewById(R.id.buttonFingerprintRetrieveDialog);
        securityQuestionButton = mainView.findViewById(R.id.buttonSecurityQRetrieveDialog);

        fingerprintCheck = mainView.findViewById(R.id.imageCheckFingerprint);
        securityQuestionCheck = mainView.findViewById(R.id.imageCheckSecurityQ);

        fingerprintDescription = mainView.findViewById(R.id.textFingerprintRetrieveDescription);
        securityQuestionDescription = mainView.findViewById(R.id.textSecurityQRetrieveDescription);

        // Change UI based on operation
        int operation = getArguments().getInt("BUNDLE_OPERATION");
        if(operation == 0) {
            // Check if fingerprint enabled
            BiometricManager biometricManager = null;
            FingerprintManagerCompat legacyBiometricManager = null;

            int biometricResult;
            Context context = getActivity();
            // BiometricManager and its canAuthenticate() exist only from API 29 (Q), hence the
            // version gates around both the lookup and the call.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                biometricManager = context.getSystemService(BiometricManager.class);
            } else {
                legacyBiometricManager = FingerprintManagerCompat.from(context);
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                biometricResult = biometricManager.canAuthenticate();
            } else {
                // No hardware is checked before enrolment. For example, a device without a sensor
                // yields BIOMETRIC_ERROR_NO_HARDWARE even though nothing is enrolled.
                if(!legacyBiometricManager.isHardwareDetected()) {
                    biometricResult = BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
                } else if(!legacyBiometricManager.hasEnrolledFingerprints()) {
                    biometricResult = BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
                } else {
                    biometricResult = BiometricManager.BIOMETRIC_SUCCESS;
                }
            }

            // Only SUCCESS and NONE_ENROLLED change the fingerprint row. Any other result, such as
            // no hardware, keeps the layout's icon and text and leaves the button without a
            // listener.
            if(biometricResult == BiometricManager.BIOMETRIC_SUCCESS) {
                fingerprintCheck.setImageResource(R.drawable.ic_check_filled);
                fingerprintDescription.setText("By default, you can use your fingerprint to retrieve your password.");

                fingerprintButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity(), "Fingerprint password retrieval is already enabled.",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } else if(biometricResult == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                fingerprintCheck.setImageResource(R.drawable.ic_warning);
                fingerprintDescription.setText("You have not enrolled any fingerprints in your device.");

                fingerprintButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity(),
                                "Please go to Settings to add your fingerprint.",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Security Question
            if(PrefsStore.getStringPref("STRING_SECURITY_QUESTION", getActivity()).equals("")) {
                // The check mark shows only when a non-empty security question has been stored.
                securityQuestionCheck.setVisibility(View.GONE);
            } else {
                securityQuestionCheck.setVisibility(View.VISIBLE);
            }

            securityQuestionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The choice is recorded before dismiss because onDismiss reads
                    // securityQuestionUsed to build the result.
                    securityQuestionUsed = true;
                    dismiss();
                }
            });
        } else if (operation == 1) {
            // Operation 1 hides both check marks and relabels the two rows as retrieval actions.
            fingerprintCheck.setVisibility(View.GONE);
            securityQuestionCheck.setVisibility(View.GONE);
            fingerprintDescription.setText("Retrieve password using fingerprint");
            securityQuestionDescription.setText("Retrieve password by answering security question.");

            fingerprintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // EXTRA_RESULT_RETRIEVE is 0 for fingerprint here and 1 for the security
                    // question below. The result is sent before dismiss, and onDismiss sends
                    // nothing further for this operation.
                    intent.putExtra("EXTRA_RESULT_RETRIEVE", 0);

                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    dismiss();
                }
            });

            securityQuestionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_RESULT_RETRIEVE", 1);

                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    dismiss();
                }
            });
        }

        builder.setView(mainView);

        Dialog dialog = builder.create();
        return dialog;
    }
}
