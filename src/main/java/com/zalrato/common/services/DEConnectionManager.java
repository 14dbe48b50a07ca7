package com.zalrato.common.services;

import android.app.Activity;
import android.webkit.CookieManager;

import com.zalrato.common.preferences.DEUserPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Holds the session token (JWT) and makes the HTTP requests of the service callers.
 */
public class DEConnectionManager {

    public  static final String PREF_JWT        = "JWT";
    private static final String GATEWAY_ADDRESS = "https://gateway.example/";
    // Set to a scheme and host (e.g. http://127.0.0.1:8123) to send every service address there.
    private static final String PROPERTY_HOST   = "zalrato.services.host";

    private static final int CONNECT_TIMEOUT    = 15000;
    private static final int READ_TIMEOUT       = 60000;

    private static volatile String jwt = "";

    /**
     * Loads the stored JWT, so the next calls are authenticated with it, and hands it to the web
     * view as a cookie of the gateway.
     */
    public static void retrieveJWT(Activity activity) {
        jwt = DEUserPreferences.getString(activity, PREF_JWT);
        if (!jwt.isEmpty()) {
            CookieManager.getInstance().setCookie(getAddress(GATEWAY_ADDRESS), "jwt=" + jwt);
        }
    }

    /**
     * Keeps the JWT a service handed out, for this run and the next ones.
     */
    static void storeJWT(Activity activity, String newJWT) {
        jwt = newJWT;
        DEUserPreferences.setString(activity, PREF_JWT, newJWT);
    }

    /**
     * The address with its scheme and host replaced by the zalrato.services.host property, when
     * that is set.
     */
    public static String getAddress(String address) {
        String host = System.getProperty(PROPERTY_HOST);
        if (host == null || host.isEmpty()) return address;
        return address.replaceFirst("^[a-zA-Z]+://[^/]*", host);
    }

    /**
     * Sends one request and returns the answer's body. A body is sent only when given; progress
     * goes to the observer when there is one. Call it off the UI thread.
     */
    public static byte[] doRequest(String method, String address, byte[] body, DEConnectionProgressObserver observer) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getAddress(address)).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(method);
            if (!jwt.isEmpty()) connection.setRequestProperty("Authorization", "Bearer " + jwt);

            if (body != null) {
                connection.setDoOutput(true);
                // The service calls post JSON; other bodies (a PUT of a file) are sent as bytes.
                connection.setRequestProperty("Content-Type", "POST".equals(method) ? "application/json; charset=utf-8" : "application/octet-stream");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream output = connection.getOutputStream();
                for (int sent = 0; sent < body.length; ) {
                    int count = Math.min(8192, body.length - sent);
                    output.write(body, sent, count);
                    sent += count;
                    if (observer != null) observer.onUploadProgress((int) (sent * 100L / body.length));
                }
                output.close();
            }

            // Service errors come as JSON with status 200; an HTTP error means the address failed.
            if (connection.getResponseCode() >= 400) throw new IOException("HTTP " + connection.getResponseCode() + " " + address);
            InputStream input = connection.getInputStream();
            int length = connection.getContentLength();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = input.read(buffer)) != -1; ) {
                answer.write(buffer, 0, count);
                if (observer != null && length > 0) observer.onDownloadProgress((int) (answer.size() * 100L / length));
            }
            input.close();
            return answer.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
