/*
 * Runs on the UI thread to show download progress across all queued files. It adds the bytes of
 * the files already finished to the bytes transferred so far for the current file.
 */
package app.ui.dialog;

import com.google.firebase.storage.FileDownloadTask;

public class DownloadProgressTask implements Runnable {

    public final ThemeDownloadDialog dialog;
    public final FileDownloadTask.TaskSnapshot progressInfo;

    public DownloadProgressTask(ThemeDownloadDialog dialog, FileDownloadTask.TaskSnapshot progressInfo) {
        this.dialog = dialog;
        this.progressInfo = progressInfo;
    }

    @Override
    public void run() {
        long totalTransferred = dialog.bytesDownloaded + progressInfo.getBytesTransferred();
        // The level is scaled to 0..10000, the range a ClipDrawable uses. For example, 1,500,000
        // of 3,000,000 bytes gives level 5000 and "50%".
        dialog.progressDrawable.setLevel((int)(((double)totalTransferred / (double)dialog.totalSize) * 10000));
        dialog.percentText.setText(Integer.toString((int)(((double)totalTransferred / (double)dialog.totalSize) * 100)) + "%");
    }
}
