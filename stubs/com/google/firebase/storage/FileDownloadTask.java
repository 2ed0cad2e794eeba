package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.storage.network.GetNetworkRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in for Firebase Storage's FileDownloadTask: downloads one object into a local file. */
public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    private final StorageReference reference;
    private final Uri destinationUri;

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    FileDownloadTask(StorageReference reference, Uri destinationUri) {
        this.reference = reference;
        this.destinationUri = destinationUri;
    }

    @Override
    void run() throws Exception {
        // One request is made with no retry, whereas Firebase's FileDownloadTask retries a failed
        // download, resuming from the bytes already received, until the maximum download retry
        // time runs out.
        GetNetworkRequest request = new GetNetworkRequest(reference.getHttpUri(), reference.getStorage().getApp(), 0);
        try {
            request.performRequest(reference.getStorage().getTimeoutMillis());
            if (!request.isResultSuccess())
                throw reference.failure(request.getResultCode());
            long total = request.getContentLength();
            long transferred = 0;
            try (InputStream in = request.getStream(); OutputStream out = new FileOutputStream(new File(destinationUri.getPath()))) {
                byte[] buffer = new byte[16384];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                    transferred += count;
                    notifyProgress(new TaskSnapshot(transferred, total));
                }
            }
            notifySuccess(new TaskSnapshot(transferred, transferred));
        } finally {
            request.disconnect();
        }
    }
}
