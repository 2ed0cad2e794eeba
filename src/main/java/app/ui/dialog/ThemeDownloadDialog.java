/*
 * Downloads theme zip archives from Firebase Storage, shows progress and hands extraction to
 * ThemeInstallTask. onCreateDialog builds downloadQueue from the selected and suggested theme ids,
 * skipping default themes and zips already on disk. It then starts two callback chains that each
 * handle one path at a time. fetchFileSize sums the file sizes into totalSize, and its last
 * callback starts downloadFile, whose success callback starts the next path until the queue is
 * empty. Dismissing the dialog before finished is set raises cancelled, which stops both chains,
 * and deletes the files listed in cleanupList.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;


import app.text.span.AppLockUtils;

import androidx.fragment.app.DialogFragment;

import com.velvedex.android.timeapplock.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ThemeDownloadDialog extends DialogFragment {
    public String themeDirectory;
    public StorageReference rootReference;
    public FirebaseStorage storage;
    /**
     * Storage paths such as theme_12/theme_12.zip still to download. Each completed path is
     * removed by value, and the next one is read from the end of the list.
     */
    public ArrayList<String> downloadQueue;
    /**
     * Paths whose size has not been fetched yet. It is a copy of downloadQueue made when the size
     * phase starts.
     */
    public ArrayList<String> sizeQueue;
    /**
     * Snapshot taken before any download, so deleteDownloadedFiles still knows every path after
     * downloadQueue has emptied.
     */
    public ArrayList<String> cleanupList;
    public TextView percentText;
    public ClipDrawable progressDrawable;
    /**
     * Sum of the total byte counts of the files finished so far. DownloadProgressTask adds the
     * current file's transferred bytes to it.
     */
    public long bytesDownloaded;
    /**
     * Sum of the metadata sizes of all queued files, used as the denominator for download
     * progress.
     */
    public long totalSize;
    public ArrayList<Integer> suggestionIds;
    /**
     * The same list object as suggestionIds, so removing an id here also removes it from
     * suggestionIds. After onCreateDialog it no longer holds any id whose zip was found on disk.
     */
    public ArrayList<Integer> pendingThemeIds;
    /**
     * Number of zip paths queued when the size phase begins. It is the base of the "Initializing"
     * percentage.
     */
    public int totalThemeCount;
    public Uri currentUri;
    public StorageReference currentFileRef;
    public int selectedThemeId;
    public TextView mainText;
    /**
     * Set once results have been reported. onDismiss deletes downloads only while this is false.
     */
    public boolean finished = false;
    /**
     * Raised by onDismiss. The size and download callbacks check it before starting the next file.
     */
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
        fragment.setArguments(args);

        return fragment;
    }

    public ThemeDownloadDialog() {
    }

    public void downloadFile(final String partialPath) {
        Log.d("DialogDownload", "downloadFile: " + partialPath);
        // The first path segment names the local folder, so theme_12/theme_12.zip is saved as
        // themeDirectory/theme_12/theme_12.zip. Any path containing "font" goes into the shared
        // font folder instead.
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

        // The folder above is created even when cancelled. Only the transfer itself is skipped.
        if (!cancelled) {
            currentFileRef = this.rootReference.child(partialPath);//reference to partialPath in FirebaseStorage
            String localFilePath = downloadDirectory + localFileName;
            currentUri = Uri.fromFile(new File(localFilePath));//local file the download is written to

            FileDownloadTask task = currentFileRef.getFile(currentUri);//create and queue the download task

            //listen to taskSnapshot to get number of bytesTransferred
            OnProgressListener taskSnapshotListener = new OnProgressListener() {
                @Override
                public void onProgress(Object o) {
                    FileDownloadTask.TaskSnapshot result;
                    result = (FileDownloadTask.TaskSnapshot) o;
                    // Skips the UI update once the fragment is no longer attached to an activity.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new DownloadProgressTask(ThemeDownloadDialog.this, result));
                    }
                }
            };
            task.addOnProgressListener(taskSnapshotListener);

            // after a file completes, download the next one or finish the setup
            OnSuccessListener completeListener = new OnSuccessListener() {
                @Override
                public void onSuccess(Object o) {
                    FileDownloadTask.TaskSnapshot taskSnapshot = (FileDownloadTask.TaskSnapshot) o;

                    // Adds the whole file's size, so progress for the next file starts where this
                    // one ended.
                    bytesDownloaded += taskSnapshot.getTotalByteCount();
                    downloadQueue.remove(partialPath);

                    if (downloadQueue.size() > 0 && cancelled == false) {
                        // The next path is read from the end, so files are fetched in the reverse
                        // of the order they were queued.
                        String anotherURI = downloadQueue.get(downloadQueue.size() - 1);
                        downloadFile(anotherURI);//recursive call
                    } else if (cancelled == true)
                        deleteDownloadedFiles();
                    else {
                        // Once every file has arrived, the user can no longer cancel the dialog,
                        // so the cleanup in onDismiss cannot cut extraction short.
                        setCancelable(false);

                        percentText.setText("Finalizing setup...");
                        // Extraction is posted as a separate message on the looper of the thread
                        // running this callback, instead of running inside the callback.
                        new Handler(Looper.myLooper()).post(new ThemeInstallTask(ThemeDownloadDialog.this));

                    }
                }
            };
            task.addOnSuccessListener(completeListener);

            OnFailureListener failureListener = new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    // One failed file ends the whole setup. Dismissing while finished is false
                    // makes onDismiss delete the files already downloaded.
                    if (getActivity() != null) {
                        Log.e("DialogDownload", exception.getLocalizedMessage());
                        Toast.makeText(getActivity(), "Error in downloading file.", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }
            };
            task.addOnFailureListener(failureListener);
        }
    }

    public void fetchFileSize(final String partialPath) {
        // fetch the file's metadata to get its size without downloading the file.
        StorageReference gsRef = this.rootReference.child(partialPath);

        // Only metadata is requested, so the combined size is known before any byte is downloaded.
        Task<StorageMetadata> metadataTask = gsRef.getMetadata();

        OnSuccessListener sizeListener = new OnSuccessListener() {
            @Override
            public void onSuccess(Object obj) {
                totalSize += ((StorageMetadata) obj).getSizeBytes();
                sizeQueue.remove(partialPath);
                // Percentage of files sized so far. With totalThemeCount 4 and 3 left, (4 - 3) / 4
                // * 100 gives 25.
                double percent = ((double)(totalThemeCount - sizeQueue.size())) /  (double)totalThemeCount * 100;
                percentText.setText("Initializing ("+ Integer.toString((int)percent) + "%)");
                Log.d("DialogDownload", "Loading file size ("+ Integer.toString((int)percent) + "%)");

                if (sizeQueue.size() > 0 && cancelled == false) {
                    Log.d("DialogDownload", "getting size: " + sizeQueue.get(sizeQueue.size() - 1));
                    fetchFileSize(sizeQueue.get(sizeQueue.size() - 1));//recursive call
                } else {
                    // Reached when every size is known or when cancelled. In the cancelled case,
                    // downloadFile only creates the folder and starts no transfer.
                    percentText.setText("0%");
                    downloadFile(downloadQueue.get(downloadQueue.size() - 1));// downloads start from the end of the queue
                }
            }
        };
        // Callbacks are delivered on the main thread, so percentText can be updated directly.
        metadataTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, sizeListener);
        OnFailureListener failureListener = new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                if(getActivity() != null){
                    Log.e("DialogDownload", "totalFileSizeError: " + exception.getLocalizedMessage() + downloadQueue.get(downloadQueue.size() - 1));
                    Toast.makeText(getActivity(), "Error in downloading file.", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        };
        metadataTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener);

    }

    /**
     * For each non-default id, extracts themeDirectory/theme_N/theme_N.zip into
     * themeDirectory/theme_N and leaves the archive in place. The first bad entry or failed write
     * throws, and the ids after it are not processed.
     */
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
                    // Canonical paths resolve ".." and symbolic links, so the check below compares
                    // real locations.
                    String destinationPath = destination.getCanonicalPath();
                    for (ZipEntry entry = zipFile.getNextEntry(); entry != null; entry = zipFile.getNextEntry()) {
                        File file = new File(destination, entry.getName());
                        // reject entries that would be written outside the theme folder
                        String filePath = file.getCanonicalPath();
                        // Adding a separator to destinationPath stops a sibling such as theme_12x
                        // from passing a plain prefix test against theme_12.
                        if (!filePath.equals(destinationPath) && !filePath.startsWith(destinationPath + File.separator)) {
                            throw new IOException("Zip entry outside of target directory: " + entry.getName());
                        }
                        // An entry for a file can come before the entry for its folder, so the
                        // parent folder is created when needed.
                        File dir = entry.isDirectory() ? file : file.getParentFile();
                        if (!dir.isDirectory() && !dir.mkdirs()) {
                            throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                        } else if (!entry.isDirectory()) {
                            // Copies the current entry in 8192-byte chunks. read returns -1 at the
                            // end of this entry, not at the end of the archive.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.storage = FirebaseStorage.getInstance();
        // After 7 seconds of failed retries, a download reaches the failure listener, which
        // dismisses the dialog.
        storage.setMaxDownloadRetryTimeMillis(7000L);
        this.rootReference = storage.getReference();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Raised on every dismiss, including after success, so no callback still in flight starts
        // another file.
        this.cancelled = true;
        if (!finished) {
            Log.d("DialogDownload", "dismissed");
            deleteDownloadedFiles();
            Toast.makeText(getActivity(), "Setup cancelled.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reset here so a newly created dialog starts without state left from before.
        finished = false;
        this.cancelled = false;
        this.selectedThemeId = getArguments().getInt("BUNDLE_SELECTED_THEME_ID");
        this.suggestionIds = getArguments().getIntegerArrayList("BUNDLE_THEME_SUGGESTION_IDS");
        this.pendingThemeIds = suggestionIds;
        this.themeDirectory = AppLockUtils.getFilesDirPath(getActivity());
        this.downloadQueue = new ArrayList<>();
        String themeName = "theme_" + Integer.toString(getArguments().getInt("BUNDLE_SELECTED_THEME_ID"));
        // Ids in defaultThemeIds are never queued for download.
        if (!AppLockUtils.defaultThemeIds.contains(this.selectedThemeId))
            downloadQueue.add(themeName + "/" + themeName + ".zip");

        for (int id : suggestionIds) {
            if (!AppLockUtils.defaultThemeIds.contains(id)) {
                themeName = "theme_" + id;
                downloadQueue.add(themeName + "/" + themeName + ".zip"); //partialPath
            }
        }

        // Walks backwards so that removing entry i does not shift the indexes still to be visited.
        for (int i = downloadQueue.size() - 1; i >= 0; i--) {
            String themeNameCheck = downloadQueue.get(i).substring(0, downloadQueue.get(i).indexOf("/"));
            Log.d("DialogDownload", "themeNameCheck: " + themeNameCheck);

            File file = new File(themeDirectory + "/" + themeNameCheck + "/" + themeNameCheck + ".zip");
            if (file.exists()) {
                Log.d("DialogDownload", "removed from check: " + downloadQueue.get(i));
                downloadQueue.remove(i);
                // Recovers the id from the folder name, so theme_12 gives 12. Integer.valueOf
                // makes the removal go by value, where a plain int would remove by index.
                int removeThemeId = Integer.parseInt(themeNameCheck.replace("theme_", ""));
                this.pendingThemeIds.remove(Integer.valueOf(removeThemeId));
            }
        }

        // Copied before any download starts because downloadQueue empties as files complete.
        this.cleanupList = new ArrayList<>(downloadQueue);

        View fragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_download_resources, null);
        // The progress image's drawable must be a ClipDrawable. Its level, from 0 to 10000, sets
        // how much of the image shows.
        ClipDrawable clipImage = (ClipDrawable) ((ImageView) fragmentView.findViewById(R.id.image_progress_download_theme)).getDrawable();
        this.progressDrawable = clipImage;
        percentText = fragmentView.findViewById(R.id.text_percent_download_theme);
        mainText = fragmentView.findViewById(R.id.text_downloading_dialog_mainText);
        percentText.setText("Loading...");
        mainText.setText(getArguments().getString("BUNDLE_MAIN_TEXT"));

        // With files to fetch, the size chain starts from the last path. Otherwise every zip is
        // already on disk, and the result is reported at once without extraction.
        if (downloadQueue.size() > 0) {
            sizeQueue = new ArrayList<>(downloadQueue);
            totalThemeCount = sizeQueue.size();
            fetchFileSize(sizeQueue.get(sizeQueue.size() - 1));
        } else {
            clipImage.setLevel(10000);
            percentText.setText("100%");
            // Set before dismiss so onDismiss skips the cleanup and the cancel toast.
            finished = true;
            Intent intent = new Intent();
            // Same result shape as ThemeInstallTask sends: EXTRA_THEME_NAME carries the selected
            // id as an int.
            intent.putExtra("EXTRA_THEME_NAME", selectedThemeId);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            dismiss();
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MaterialAlertDialog_Rounded);

        builder.setView(fragmentView);

        return builder.create();
    }

    /**
     * Deletes only the files named in cleanupList under themeDirectory, leaving folders and
     * extracted content. "fonts" becomes "font", so a path like fonts/a.ttf points at
     * themeDirectory/font/a.ttf, where downloadFile stores it.
     */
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
