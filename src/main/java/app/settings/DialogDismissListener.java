/*
 * Click listener that dismisses the alert dialog it was built with, whichever view it is attached
 * to.
 */
package app.settings;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class DialogDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DialogDismissListener(ThemeFragment fragment, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
