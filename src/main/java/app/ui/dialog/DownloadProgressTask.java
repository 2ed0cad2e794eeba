package app.ui.dialog;

import android.graphics.drawable.ClipDrawable;

import d.c.d.q.b_2;

public class DownloadProgressTask implements Runnable {

    public final ThemeDownloadDialog dialog;
    public final b_2.a progressInfo;

    public DownloadProgressTask(ThemeDownloadDialog dialog, b_2.a progressInfo) {
        this.dialog = dialog;
        this.progressInfo = progressInfo;
    }

    @Override
    public void run() {
        long totalTransferred = dialog.bytesDownloaded + progressInfo.b;
        ClipDrawable progressDrawable = dialog.progressDrawable;
        progressDrawable.setLevel((int)(((double)totalTransferred / (double)dialog.totalSize) * 10000));
        dialog.percentText.setText(Integer.toString((int)(((double)totalTransferred / (double)dialog.totalSize) * 100)) + "%");
    }
}
