package app.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

import c.n.d.c_2;

import com.velvedex.android.timeapplock.R;

import d.c.b.c.z.b_2;

public class DisableLockDialog extends c_2 {
    public TextView descriptionText;
    public ImageButton keepLockButton;
    public TextView disableLockButton;

    public DisableLockDialog() {
    }

    @Override
    public Dialog w0(Bundle savedInstanceState) {
        View fragmentView = LayoutInflater.from(g()).inflate(R.layout.dialog_disable_lock_confirm, null);

        descriptionText = fragmentView.findViewById(R.id.text_disable_lock_description);
        keepLockButton = fragmentView.findViewById(R.id.buttonKeepLock);
        disableLockButton = fragmentView.findViewById(R.id.textButtonDisableLock);

        String packageName = g.getString("BUNDLE_STRING_PACKAGE_NAME");
        if (packageName.equals("com.velvedex.android.timeapplock"))
            descriptionText.setText("Other people can now open this app and change your lock settings. Continue?");
        else if (packageName.equals("com.android.settings"))
            descriptionText.setText("Other people can now uninstall this app to disable app locking. Continue?");

        keepLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                v0(false, false);
            }
        });

        disableLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                result.putExtra("EXTRA_PACKAGE_NAME", packageName);
                result.putExtra("EXTRA_IS_DISABLED", true);
                w().D(j_2, -1, result);
                v0(false, false);
            }
        });

        b_2 builder = new b_2(g(), R.style.MaterialAlertDialog_Rounded);
        AlertController.b_2 params = builder.a_5;
        params.q = fragmentView;
        params.p = 0;
        params.r = false;

        return builder.b();
    }
}
