package app.settings;

import android.view.View;

import c.b.k.d_2;

public class DialogDismissListener implements View.OnClickListener {
    public final d_2 dialog;

    public DialogDismissListener(ThemeFragment fragment, d_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
