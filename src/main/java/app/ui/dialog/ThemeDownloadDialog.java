package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;

import app.text.span.AppLockUtils;

import c.n.d.c_2;

import com.velvedex.android.timeapplock.R;

import d.c.b.b.c.m.o;
import d.c.b.b.j.e_2;
import d.c.b.b.j.f_2;
import d.c.b.b.j.h0;
import d.c.b.b.j.j;
import d.c.b.c.y.z;
import d.c.d.q.a0;
import d.c.d.q.b_2;
import d.c.d.q.c0;
import d.c.d.q.g_2;
import d.c.d.q.h_2;
import d.c.d.q.i_2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ThemeDownloadDialog extends c_2 {
    public String themeDirectory;
    public i_2 rootReference;
    public d.c.d.q.c_2 storage;
    public ArrayList<String> downloadQueue;
    public ArrayList<String> sizeQueue;
    public ArrayList<String> cleanupList;
    public TextView percentText;
    public ClipDrawable progressDrawable;
    public long bytesDownloaded;
    public long totalSize;
    public ArrayList<Integer> suggestionIds;
    public ArrayList<Integer> pendingThemeIds;
    public int totalThemeCount;
    public Uri currentUri;
    public i_2 currentFileRef;
    public int selectedThemeId;
    public TextView mainText;
    public boolean finished = false;
    public boolean cancelled = false;

    /**
     * Creates a ThemeDownloadDialog with its arguments bundled.
     */
    public static ThemeDownloadDialog newInstance(int selectedThemeId, ArrayList<Integer> themeSuggestionIds, String mainText) {
        ThemeDownloadDialog fragment = new ThemeDownloadDialog();

        Bundle args = new Bundle();
        args.putInt("BUNDLE_SELECTED_THEME_ID", selectedThemeId);
        args.putIntegerArrayList("BUNDLE_THEME_SUGGESTION_IDS", themeSuggestionIds);
        args.putString("BUNDLE_MAIN_TEXT", mainText);
        fragment.m0(args);

        return fragment;
    }

    public ThemeDownloadDialog() {
    }

    public void downloadFile(final String partialPath) {
        Log.d("DialogDownload", "downloadFile: " + partialPath);
        String folderName = partialPath.substring(0, partialPath.indexOf("/"));
        String downloadDirectory;
        if (partialPath.contains("font"))
            downloadDirectory = themeDirectory + "/font/";
        else
            downloadDirectory = themeDirectory + "/" + folderName + "/";
        String localFileName = partialPath.substring(partialPath.indexOf("/") + 1);
        File dir = new File(downloadDirectory); //create folders with given path
        if (!dir.exists())
            dir.mkdirs();

        if (!cancelled) {
            currentFileRef = this.rootReference.f(partialPath);//reference to partialPath in FirebaseStorage
            String localFilePath = downloadDirectory + localFileName;
            currentUri = Uri.fromFile(new File(localFilePath));//local file the download is written to

            a0 task = new b_2(currentFileRef, currentUri);//create the download task
            c0 executor = c0.a_5;
            if (task.F(2, false)) {//queue the download task
                executor.g.execute(() -> a0.w(task));
            }

            //listen to taskSnapshot to get number of bytesTransferred
            g_2 taskSnapshotListener = new g_2() {
                @Override
                public void a(Object o) {
                    b_2.a result;
                    result = (b_2.a) o;
                    if (g() != null) {
                        g().runOnUiThread(new DownloadProgressTask(ThemeDownloadDialog.this, result));
                    }
                }
            };
            o.p(taskSnapshotListener);
            task.f.a(null, null, taskSnapshotListener);

            // after a file completes, download the next one or finish the setup
            f_2 completeListener = new f_2() {
                @Override
                public void a(Object o) {
                    b_2.a taskSnapshot = (b_2.a) o;

                    bytesDownloaded += taskSnapshot.this$0.p;
                    downloadQueue.remove(partialPath);

                    if (downloadQueue.size() > 0 && cancelled == false) {
                        String anotherURI = downloadQueue.get(downloadQueue.size() - 1);
                        downloadFile(anotherURI);//recursive call
                    } else if (downloadQueue.size() > 0 && cancelled == true)
                        deleteDownloadedFiles();
                    else {
                        b0 = false;
                        if (f0 != null)
                            f0.setCancelable(false);

                        percentText.setText("Finalizing setup...");
                        new Handler(Looper.myLooper()).post(new ThemeInstallTask(ThemeDownloadDialog.this));

                    }
                }
            };
            o.p(completeListener);
            task.b.a(null, null, completeListener);

            e_2 failureListener = new e_2() {
                @Override
                public void d(Exception exception) {
                    Log.e("DialogDownload", exception.getLocalizedMessage());
                    Toast.makeText(g(), "Error in downloading file.", Toast.LENGTH_SHORT).show();
                    v0(false, false);
                }
            };
            o.p(failureListener);
            task.c.a(null, null, failureListener);
        }
    }

    public void fetchFileSize(final String partialPath) {
        // fetch the file's metadata to get its size without downloading the file.
        i_2 gsRef = this.rootReference.f(partialPath);
        d.c.b.b.j.i_2<h_2> completionSource = new d.c.b.b.j.i_2<>();
        c0 executor = c0.a_5;
        d.c.d.q.e_2 task = new d.c.d.q.e_2(gsRef, completionSource);
        executor.c.execute(task);

        h0 task1 = completionSource.a;

        f_2 sizeListener = new f_2() {
            @Override
            public void a(Object obj) {
                totalSize += ((h_2) obj).j;
                sizeQueue.remove(partialPath);
                double i = ((double)(totalThemeCount - sizeQueue.size())) /  (double)totalThemeCount * 100;
                percentText.setText("Initializing ("+ Integer.toString((int)i) + "%)");
                Log.d("DialogDownload", "Loading file size ("+ Integer.toString((int)i) + "%)");

                if (sizeQueue.size() > 0 && cancelled == false) {
                    Log.d("DialogDownload", "getting size: " + sizeQueue.get(sizeQueue.size() - 1));
                    fetchFileSize(sizeQueue.get(sizeQueue.size() - 1));//recursive call
                } else {
                    long size = totalSize;
                    percentText.setText("0%");
                    downloadFile(downloadQueue.get(downloadQueue.size() - 1));// downloads start from the end of the queue
                }
            }
        };
        task1.g(j.a, sizeListener);
        e_2 task2 = new e_2() {
            @Override
            public void d(Exception exception) {
                if(g() != null){
                    Log.e("DialogDownload", "totalFileSizeError: " + exception.getLocalizedMessage() + downloadQueue.get(downloadQueue.size() - 1));
                    Toast.makeText(g(), "Error in downloading file.", Toast.LENGTH_SHORT).show();
                    v0(false, false);
                }
            }
        };
        task1.e(j.a, task2);

    }

    public void unzipThemes(ArrayList<Integer> themeIds) throws IOException {
        for (int i = 0; i < themeIds.size(); ++i) {
            // If the theme is not a default theme
            if (!AppLockUtils.defaultThemeIds.contains(themeIds.get(i))) {
                String themeName = "theme_" + Integer.toString(themeIds.get(i));
                File source = new File(themeDirectory + "/" + themeName + "/" + themeName + ".zip");
                File destination = new File(themeDirectory + "/" + themeName);
                ZipInputStream zipFile = new ZipInputStream(new BufferedInputStream(new FileInputStream(source)));
                try {
                    byte[] buffer = new byte[8192];
                    String destinationPath = destination.getCanonicalPath();
                    for (ZipEntry entry = zipFile.getNextEntry(); entry != null; entry = zipFile.getNextEntry()) {
                        File file = new File(destination, entry.getName());
                        // reject entries that would be written outside the theme folder
                        String filePath = file.getCanonicalPath();
                        if (!filePath.equals(destinationPath) && !filePath.startsWith(destinationPath + File.separator)) {
                            throw new IOException("Zip entry outside of target directory: " + entry.getName());
                        }
                        File dir = entry.isDirectory() ? file : file.getParentFile();
                        if (!dir.isDirectory() && !dir.mkdirs()) {
                            throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                        } else if (!entry.isDirectory()) {
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                while (true) {
                                    int count = zipFile.read(buffer);
                                    if (count == -1) {
                                        break;
                                    }
                                    fos.write(buffer, 0, count);
                                }
                            } finally {
                                fos.close();
                            }
                        }
                    }
                } finally {
                    zipFile.close();
                }
            }
        }
    }

    @Override
    public void I(Bundle savedInstanceState) {
        super.I(savedInstanceState);
        d.c.d.c_2 firebaseApp = d.c.d.c_2.b();
        o.g(true, "You must call FirebaseApp.initialize() first.");
        o.g(true, "Null is not a valid value for the FirebaseApp.");
        firebaseApp.a();
        d.c.d.q.c_2 firebaseStorage;
        String storageUrl = firebaseApp.c.f;
        if (storageUrl == null) {
            firebaseStorage = d.c.d.q.c_2.a(firebaseApp, null);
        } else {
            try {
                firebaseApp.a();
                firebaseStorage = d.c.d.q.c_2.a(firebaseApp, z.v(firebaseApp, "gs://" + firebaseApp.c.f));
            } catch (UnsupportedEncodingException e) {
                Log.e("FirebaseStorage", "Unable to parse bucket:" + storageUrl, e);
                throw new IllegalArgumentException("The storage Uri could not be parsed.");
            }
        }
        this.storage = firebaseStorage;
        firebaseStorage.d_5 = 7000L;
        if (TextUtils.isEmpty(firebaseStorage.c)) {
            throw new IllegalStateException("FirebaseApp was not initialized with a bucket name.");
        }
        Uri uri2 = new Uri.Builder().scheme("gs").authority(firebaseStorage.c).path("/").build();
        o.q(uri2, "uri must not be null");
        String bucket = firebaseStorage.c;
        o.g(TextUtils.isEmpty(bucket) || uri2.getAuthority().equalsIgnoreCase(bucket), "The supplied bucketname does not match the storage bucket of the current instance.");
        this.rootReference = new i_2(uri2, firebaseStorage);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        this.cancelled = true;
        if (!finished) {
            Log.d("DialogDownload", "dismissed");
            deleteDownloadedFiles();
            Toast.makeText(g(), "Setup cancelled.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Dialog w0(Bundle savedInstanceState) {
        finished = false;
        this.cancelled = false;
        this.selectedThemeId = g.getInt("BUNDLE_SELECTED_THEME_ID");
        this.suggestionIds = g.getIntegerArrayList("BUNDLE_THEME_SUGGESTION_IDS");
        this.pendingThemeIds = suggestionIds;
        this.themeDirectory = AppLockUtils.getFilesDirPath(g());
        this.downloadQueue = new ArrayList<>();
        String themeName = "theme_" + Integer.toString(g.getInt("BUNDLE_SELECTED_THEME_ID"));
        if (!AppLockUtils.defaultThemeIds.contains(this.selectedThemeId))
            downloadQueue.add(themeName + "/" + themeName + ".zip");

        for (int id : suggestionIds) {
            if (!AppLockUtils.defaultThemeIds.contains(id)) {
                themeName = "theme_" + id;
                downloadQueue.add(themeName + "/" + themeName + ".zip"); //partialPath
            }
        }

        for (int i = downloadQueue.size() - 1; i >= 0; i--) {
            String themeNameCheck = downloadQueue.get(i).substring(0, downloadQueue.get(i).indexOf("/"));
            Log.d("DialogDownload", "themeNameCheck: " + themeNameCheck);

            File file = new File(themeDirectory + "/" + themeNameCheck + "/" + themeNameCheck + ".zip");
            if (file.exists()) {
                Log.d("DialogDownload", "removed from check: " + downloadQueue.get(i));
                downloadQueue.remove(i);
                int removeThemeId = Integer.parseInt(themeNameCheck.replace("theme_", ""));
                this.pendingThemeIds.remove(Integer.valueOf(removeThemeId));
            }
        }

        this.cleanupList = new ArrayList<>(downloadQueue);

        View fragmentView = LayoutInflater.from(g()).inflate(R.layout.dialog_download_resources, null);
        ClipDrawable clipImage = (ClipDrawable) ((ImageView) fragmentView.findViewById(R.id.image_progress_download_theme)).getDrawable();
        this.progressDrawable = clipImage;
        percentText = fragmentView.findViewById(R.id.text_percent_download_theme);
        mainText = fragmentView.findViewById(R.id.text_downloading_dialog_mainText);
        percentText.setText("Loading...");
        mainText.setText(g.getString("BUNDLE_MAIN_TEXT"));

        if (downloadQueue.size() > 0) {
            sizeQueue = new ArrayList<>(downloadQueue);
            totalThemeCount = sizeQueue.size();
            fetchFileSize(sizeQueue.get(sizeQueue.size() - 1));
        } else {
            clipImage.setLevel(10000);
            percentText.setText("100%");
            finished = true;
            Intent intent = new Intent();
            intent.putExtra("EXTRA_THEME_NAME", selectedThemeId);
            w().D(j_2, -1, intent);
            v0(false, false);
        }

        d.c.b.c.z.b_2 builder = new d.c.b.c.z.b_2(g(), R.style.MaterialAlertDialog_Rounded);

        AlertController.b_2 params = builder.a_5;
        params.q = fragmentView;
        params.p = 0;
        params.r = false;

        return builder.b();
    }

    public final void deleteDownloadedFiles() {
        for (String fileUri : cleanupList) {
            String toDeletePath = themeDirectory + "/" + fileUri;
            if(toDeletePath.contains("fonts")){
                toDeletePath = toDeletePath.replace("fonts", "font");
            }
            File toDelete = new File(toDeletePath);
            Log.d("DialogDownload", "toDelete: "  + themeDirectory + "/" + fileUri);
            if(toDelete.exists()){
                Log.d("DialogDownload", "deletedFile: "  + themeDirectory + "/" + fileUri);
                toDelete.delete();
            }

        }
    }
}
