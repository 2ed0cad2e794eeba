package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.storage.internal.Util;
import com.google.firebase.storage.network.GetMetadataNetworkRequest;

import org.json.JSONObject;

import java.io.IOException;

/** Stand-in for Firebase Storage's StorageReference: one object path in the bucket. */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<StorageMetadata> getMetadata() {
        final TaskCompletionSource<StorageMetadata> source = new TaskCompletionSource<>();
        StorageTaskScheduler.COMMAND_POOL_EXECUTOR.execute(() -> {
            GetMetadataNetworkRequest request = new GetMetadataNetworkRequest(getHttpUri(), storage.getApp());
            try {
                request.performRequest(storage.getTimeoutMillis());
                if (!request.isResultSuccess())
                    throw failure(request.getResultCode());
                // Only the size is read, whereas Firebase's StorageMetadata also fills in the
                // name, bucket, content type and more.
                source.setResult(new StorageMetadata(new JSONObject(request.getResultString()).getLong("size")));
            } catch (Exception e) {
                source.setException(e);
            } finally {
                request.disconnect();
            }
        });
        return source.getTask();
    }

    public FileDownloadTask getFile(Uri destinationUri) {
        FileDownloadTask task = new FileDownloadTask(this, destinationUri);
        task.queue();
        return task;
    }

    FirebaseStorage getStorage() {
        return storage;
    }

    Uri getHttpUri() {
        return Util.objectUri(storage.getBucket(), path);
    }

    /**
     * Firebase reports these failures as a StorageException with an error code; this stub returns
     * a plain IOException.
     */
    IOException failure(int resultCode) {
        if (resultCode == 404)
            return new IOException("Object does not exist at location: " + path);
        return new IOException("The server answered " + resultCode + " for " + path);
    }
}
