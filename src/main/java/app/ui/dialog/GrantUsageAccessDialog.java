package app.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.velvedex.android.timeapplock.R;

import app.text.span.PrefsStore;

public class GrantUsageAccessDialog extends c.n.d.c_2 {


    public ImageButton grantButton;

    @Override
    public Dialog w0(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(g());
        View mainView = inflater.inflate(R.layout.dialog_grant_usage, null);

        grantButton = mainView.findViewById(R.id.buttonGrantPermission);

        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsStore.putBoolPref("IS_ON_STOP_FLAG", g(), true);
                PrefsStore.putBoolPref("IS_SETTINGS_LOCKED", g(), false);

                Intent i = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);

                t0(i);
                v0(false, false);
            }
        });

        c.b.k.d_2.a builder = new d.c.b.c.z.b_2(g(), R.style.MaterialAlertDialog_Rounded);

        builder.a_5.q = mainView;
        builder.a_5.p = 0;
        builder.a_5.r = false;

        Dialog createdDialog = builder.b();

        return createdDialog;
    }
}
