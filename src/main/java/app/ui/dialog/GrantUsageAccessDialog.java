/*
 * Shows a one-button dialog that sends the user to the system usage-access settings screen. The
 * button first writes two preference flags through PrefsStore: IS_ON_STOP_FLAG as true and
 * IS_SETTINGS_LOCKED as false. It then starts the settings activity and closes the dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.velvedex.android.timeapplock.R;

import app.text.span.PrefsStore;

public class GrantUsageAccessDialog extends DialogFragment {


    public ImageButton grantButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The layout is inflated with no parent because setView below, not a view group, hosts it,
        // so the root element's layout attributes are not applied.
        View mainView = inflater.inflate(R.layout.dialog_grant_usage, null);

        grantButton = mainView.findViewById(R.id.buttonGrantPermission);

        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are stored before startActivity, so they are already written when the
                // settings screen comes to the foreground.
                PrefsStore.putBoolPref("IS_ON_STOP_FLAG", getActivity(), true);
                PrefsStore.putBoolPref("IS_SETTINGS_LOCKED", getActivity(), false);

                Intent i = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);

                startActivity(i);
                dismiss();
            }
        });

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MaterialAlertDialog_Rounded);

        builder.setView(mainView);

        Dialog createdDialog = builder.create();

        return createdDialog;
    }
}
