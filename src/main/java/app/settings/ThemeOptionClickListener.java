/*
 * Handles taps on three other-settings actions, chosen by the option index. Option 0 asks
 * AppLockUtils to query the purchase that turns off theme suggestions, using request code 1 and
 * the owner fragment's billing client. Option 1 picks a security setup dialog from the device's
 * biometric status, and option 2 shows the hide-app-icon dialog. The security-question and
 * password dialogs target the owner's fragment, so their results reach its onActivityResult with
 * request codes 0 and 1.
 */
package app.settings;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.view.View;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentManager;

import app.ui.dialog.HideAppIconDialog;
import app.ui.dialog.PasswordRetrieveDialog;
import app.ui.dialog.SecurityQuestionDialog;
import app.text.span.AppLockUtils;

public class ThemeOptionClickListener implements View.OnClickListener {

    public final SettingsFragment.OtherSettingsViewHolder owner;
    public final int option;

    public ThemeOptionClickListener(SettingsFragment.OtherSettingsViewHolder owner, int option) {
        this.owner = owner;
        this.option = option;
    }

    @Override
    public void onClick(View view) {
        if (option == 0) {
            AppLockUtils.queryPurchaseForFragment("turn_off_theme_suggestions", 1, owner.fragment, owner.fragment.billingClient);
        } else if (option == 1) {
            // Set security type
            Context context = owner.fragment.getActivity();

            BiometricManager biometricManager = null;
            FingerprintManagerCompat biometricCompat = null;
            int canAuthenticateStatus;

            // BiometricManager exists only from API 29 (Q), so older devices use
            // FingerprintManagerCompat; exactly one local is non-null afterward, and the next
            // check picks the same one.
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
                // Starts as success and is downgraded to NO_HARDWARE or NONE_ENROLLED; this path
                // never yields HW_UNAVAILABLE. The constants are compile-time ints, so older
                // devices never load BiometricManager here.
                int biometricStatus = BiometricManager.BIOMETRIC_SUCCESS;

                if(!biometricCompat.isHardwareDetected())
                    // No biometric hardware
                    biometricStatus = BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
                else if(!biometricCompat.hasEnrolledFingerprints())
                    // Biometric authentication not enrolled
                    biometricStatus = BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;

                canAuthenticateStatus = biometricStatus;
            }

            // Unlike OptionClickListener, BIOMETRIC_SUCCESS also reaches the password dialog, so
            // devices with enrolled biometrics get it too; statuses not listed show nothing.
            switch (canAuthenticateStatus) {
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    // None-biometrics security
                    FragmentManager fragmentManager = owner.fragment.getActivity().getSupportFragmentManager();
                    SecurityQuestionDialog securityQuestionDialog = new SecurityQuestionDialog();
                    securityQuestionDialog.setTargetFragment(owner.fragment, 0);
                    securityQuestionDialog.show(fragmentManager, "DialogSecurityQuestion");
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                case BiometricManager.BIOMETRIC_SUCCESS:
                    // If biometrics not setup up then setup password or else setup based on current
                    // security
                    FragmentManager fragmentManager2 = owner.fragment.getActivity().getSupportFragmentManager();
                    PasswordRetrieveDialog passwordRetrieveDialog = PasswordRetrieveDialog.newInstance(0);
                    passwordRetrieveDialog.setTargetFragment(owner.fragment, 1);
                    passwordRetrieveDialog.show(fragmentManager2, "DialogPasswordRetrieve");
                    break;
            }
        } else if (option == 2) {
            FragmentManager fragmentManager = owner.fragment.getActivity().getSupportFragmentManager();
            // Unlike the two security dialogs, no target fragment or request code is set here.
            HideAppIconDialog hideAppIconDialog = new HideAppIconDialog();
            hideAppIconDialog.show(fragmentManager, "DialogHideAppLaunchers");
        }
    }

}
