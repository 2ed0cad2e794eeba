/*
 * Final step of a theme download, posted by ThemeDownloadDialog after the last file arrives. It
 * extracts the selected theme and the pending suggestions. It then reports the selected id to the
 * dialog's target fragment and dismisses the dialog.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class ThemeInstallTask implements Runnable {

    public final ThemeDownloadDialog dialog;

    public ThemeInstallTask(ThemeDownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            ArrayList<Integer> themesToUnzip = new ArrayList<>();
            themesToUnzip.add(dialog.selectedThemeId);
            themesToUnzip.addAll(dialog.pendingThemeIds);
            dialog.unzipThemes(themesToUnzip);
            // Set before dismiss so onDismiss keeps the downloaded files. On an IOException it
            // stays false, and the dismiss below deletes them.
            dialog.finished = true;
            Intent intent = new Intent();
            intent.putExtra("EXTRA_THEME_NAME", dialog.selectedThemeId);
            dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_OK, intent);
            dialog.dismiss();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(dialog.getActivity(), "Error in downloading file.", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }
}
