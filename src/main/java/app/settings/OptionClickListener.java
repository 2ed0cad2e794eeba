/*
 * Handles taps on the two actions of the settings screen's attention row, chosen by the option
 * index given at construction. Option 0 records in preferences that the app is leaving for the
 * system and unlocks settings, then opens the system notification-listener access screen. Option 1
 * probes biometric support and opens a security dialog targeted at the owner's fragment, so its
 * result returns there. Any other option value does nothing.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentManager;

import app.ui.dialog.PasswordRetrieveDialog;
import app.ui.dialog.SecurityQuestionDialog;
import app.text.span.PrefsStore;

public class OptionClickListener implements View.OnClickListener {

    public final SettingsFragment.NeedsAttentionViewHolder owner;
    public final int option;

    public OptionClickListener(SettingsFragment.NeedsAttentionViewHolder owner, int option) {
        this.owner = owner;
        this.option = option;
    }

    @Override
    public void onClick(View view) {
        if (option == 0) {
            // IS_ON_STOP_FLAG is set true just before leaving for system settings;
            // ThemeFragment.onResume writes the same key back to false.
            PrefsStore.putBoolPref("IS_ON_STOP_FLAG", owner.fragment.getActivity(), true);
            PrefsStore.putBoolPref("IS_SETTINGS_LOCKED", owner.fragment.getActivity(), false);
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            owner.fragment.startActivity(intent);
        } else if (option == 1) {
            Context context = owner.fragment.getActivity();

            BiometricManager biometricManager = null;
            FingerprintManagerCompat biometricCompat = null;
            int canAuthenticateStatus;

            // BiometricManager exists only from API 29 (Q), so older devices fall back to
            // FingerprintManagerCompat; after this block exactly one of the two locals is
            // non-null, and the next check uses the same condition to pick it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Use biometric manager
                biometricManager = context.getSystemService(BiometricManager.class);
            } else {
                biometricCompat = FingerprintManagerCompat.from(context);
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Use biometric manager to find out about biometric availability
                canAuthenticateStatus = biometricManager.canAuthenticate();
            } else {
                // Starts as success and is downgraded: no hardware gives NO_HARDWARE, and hardware
                // without enrolled fingerprints gives NONE_ENROLLED. This path never produces
                // HW_UNAVAILABLE. The BiometricManager constants are compile-time ints, so using
                // them here does not load that class on older devices.
                int biometricStatus = BiometricManager.BIOMETRIC_SUCCESS;

                if(!biometricCompat.isHardwareDetected())
                    // No biometric hardware
                    biometricStatus = BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
                else if(!biometricCompat.hasEnrolledFingerprints())
                    // Biometric authentication not enrolled
                    biometricStatus = BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;

                canAuthenticateStatus = biometricStatus;
            }

            // Only the three listed statuses open a dialog; BIOMETRIC_SUCCESS and any other status
            // leave the tap without visible effect.
            switch (canAuthenticateStatus) {
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    // None-biometrics security
                    FragmentManager fragmentManager = owner.fragment.getActivity().getSupportFragmentManager();
                    SecurityQuestionDialog securityQuestionDialog = new SecurityQuestionDialog();
                    // Request code 0 lets the owner fragment's onActivityResult tell the
                    // security-question result apart from the password result, which uses code 1.
                    securityQuestionDialog.setTargetFragment(owner.fragment, 0);
                    securityQuestionDialog.show(fragmentManager, "DialogSecurityQuestion");
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    // If biometrics are not set up then set up a password
                    FragmentManager fragmentManager2 = owner.fragment.getActivity().getSupportFragmentManager();
                    PasswordRetrieveDialog passwordRetrieveDialog = PasswordRetrieveDialog.newInstance(0);
                    passwordRetrieveDialog.setTargetFragment(owner.fragment, 1);
                    passwordRetrieveDialog.show(fragmentManager2, "DialogPasswordRetrieve");
                    break;
            }
        }
    }

}
