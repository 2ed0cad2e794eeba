/*
 * Asks the user to confirm turning off the lock for one package, whose name arrives in the
 * fragment arguments. The keep button only dismisses the dialog and reports nothing. The confirm
 * button calls onActivityResult on the target fragment directly, passing the target request code,
 * RESULT_OK and an Intent with the package name and a true disabled flag, and then dismisses. A
 * target fragment must therefore be set before the dialog is shown.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;


import androidx.fragment.app.DialogFragment;

import com.velvedex.android.timeapplock.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DisableLockDialog extends DialogFragment {
    public TextView descriptionText;
    public ImageButton keepLockButton;
    public TextView disableLockButton;

    public DisableLockDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated with a null parent because the dialog builder attaches it through
        // setView.
        View fragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_disable_lock_confirm, null);

        descriptionText = fragmentView.findViewById(R.id.text_disable_lock_description);
        keepLockButton = fragmentView.findViewById(R.id.buttonKeepLock);
        disableLockButton = fragmentView.findViewById(R.id.textButtonDisableLock);

        String packageName = getArguments().getString("BUNDLE_STRING_PACKAGE_NAME");
        // Only these two package names get their own warning. For any other package the
        // description keeps the text defined in the layout.
        if (packageName.equals("com.velvedex.android.timeapplock"))
            descriptionText.setText("Other people can now open this app and change your lock settings. Continue?");
        else if (packageName.equals("com.android.settings"))
            descriptionText.setText("Other people can now uninstall this app to disable app locking. Continue?");

        keepLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        disableLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                result.putExtra("EXTRA_PACKAGE_NAME", packageName);
                result.putExtra("EXTRA_IS_DISABLED", true);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
                dismiss();
            }
        });

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MaterialAlertDialog_Rounded);
        builder.setView(fragmentView);

        return builder.create();
    }
}
