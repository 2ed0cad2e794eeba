package com.google.firebase.storage.internal;

import android.net.Uri;

/**
 * Stand-in for Firebase Storage's addressing: an object's HTTP address. The server is a setting,
 * the system property "firebase.storage.url" (the start and the tests point it at this machine).
 */
public class Util {
    public static Uri objectUri(String bucket, String path) {
        String server = System.getProperty("firebase.storage.url", "https://firebasestorage.googleapis.com/v0");
        return Uri.parse(server + "/b/" + bucket + "/o/" + Uri.encode(path));
    }
}
