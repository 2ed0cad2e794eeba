/*
 * The constructor does not store or read the FirebaseApp it is given; the SDK's request does use
 * the app, to get its application context.
 */
package com.google.firebase.storage.network;

import android.net.Uri;

import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.network.connection.HttpURLConnectionFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Storage's NetworkRequest: one HTTP request to the storage server
 * (no sign-in token is sent; the app is the FirebaseApp the request belongs to).
 */
public abstract class NetworkRequest {
    protected final Map<String, String> requestHeaders = new HashMap<>();
    private final Uri url;
    private HttpURLConnection connection;
    private int resultCode;

    public NetworkRequest(Uri url, FirebaseApp app) {
        this.url = url;
    }

    public abstract String getAction();

    public Map<String, String> getQueryParameters() {
        return Collections.emptyMap();
    }

    public void performRequest(int timeoutMillis) throws IOException {
        Uri.Builder builder = url.buildUpon();
        for (Map.Entry<String, String> parameter : getQueryParameters().entrySet())
            builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
        connection = new HttpURLConnectionFactory().createInstance(new URL(builder.build().toString()));
        connection.setRequestMethod(getAction());
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        for (Map.Entry<String, String> header : requestHeaders.entrySet())
            connection.setRequestProperty(header.getKey(), header.getValue());
        resultCode = connection.getResponseCode();
    }

    public boolean isResultSuccess() {
        return resultCode >= 200 && resultCode < 300;
    }

    public int getResultCode() {
        return resultCode;
    }

    public long getContentLength() {
        return connection.getContentLengthLong();
    }

    public InputStream getStream() throws IOException {
        return connection.getInputStream();
    }

    public String getResultString() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = isResultSuccess() ? connection.getInputStream() : connection.getErrorStream();
        byte[] buffer = new byte[4096];
        for (int count; in != null && (count = in.read(buffer)) != -1; )
            out.write(buffer, 0, count);
        return out.toString("UTF-8");
    }

    public void disconnect() {
        if (connection != null)
            connection.disconnect();
    }
}
