package com.google.firebase.storage.network;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.Map;

/**
 * Part of the Firebase Storage stand-in.
 * A GET request for the file's media that starts at the given byte offset when it is non-zero.
 */
public class GetNetworkRequest extends NetworkRequest {
    public GetNetworkRequest(Uri url, FirebaseApp app, long rangeStart) {
        super(url, app);

        if (rangeStart != 0) {
            requestHeaders.put("Range", "bytes=" + rangeStart + "-");
        }
    }

    @Override
    public Map<String, String> getQueryParameters() {
        return Collections.singletonMap("alt", "media");
    }

    @Override
    public String getAction() {
        return "GET";
    }
}
