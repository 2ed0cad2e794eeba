package com.google.firebase.storage.network;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

/** Part of the Firebase Storage stand-in: the GET request for an object's metadata. */
public class GetMetadataNetworkRequest extends NetworkRequest {
    public GetMetadataNetworkRequest(Uri url, FirebaseApp app) {
        super(url, app);
    }

    @Override
    public String getAction() {
        return "GET";
    }
}
