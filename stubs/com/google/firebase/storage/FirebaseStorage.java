package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

/**
 * Stand-in for Firebase Storage (com.google.firebase:firebase-storage is not served here): the
 * bucket of the default FirebaseApp, whose objects are fetched over HTTP from the server that the
 * setting in {@link com.google.firebase.storage.internal.Util} names.
 */
public class FirebaseStorage {
    private final FirebaseApp app;
    private final String bucket;
    private long maxDownloadRetryTimeMillis = 600000;

    private FirebaseStorage(FirebaseApp app, String bucket) {
        this.app = app;
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        return new FirebaseStorage(app, app.getOptions().getStorageBucket());
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public void setMaxDownloadRetryTimeMillis(long maxDownloadRetryTimeMillis) {
        this.maxDownloadRetryTimeMillis = maxDownloadRetryTimeMillis;
    }

    FirebaseApp getApp() {
        return app;
    }

    String getBucket() {
        return bucket;
    }

    int getTimeoutMillis() {
        return (int) maxDownloadRetryTimeMillis;
    }
}
