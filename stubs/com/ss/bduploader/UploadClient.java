/*
 * Stand-in for the vendor's uploader SDK's transport (not served): sends to the upload service at
 * the system property "dragonlite.server.url" (the local server stand-in), else at the given
 * domain, and delivers the listener's events on the main thread, as the SDK does.
 */
package com.ss.bduploader;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class UploadClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    String domain;
    boolean https;
    String accessKey = "";
    String secretKey = "";
    String sessionToken = "";
    String spaceName = "";

    static void post(Runnable event) {
        MAIN.post(event);
    }

    String base() {
        String server = System.getProperty("dragonlite.server.url");
        if (server != null) {
            return server;
        }
        return (https ? "https://" : "http://") + domain + "/";
    }

    /** POSTs data to path?query and answers the JSON reply; throws on a non-2xx status. */
    JSONObject send(String path, String query, byte[] data, int length) throws IOException {
        if (accessKey.isEmpty() || secretKey.isEmpty() || sessionToken.isEmpty()) {
            throw new IOException("missing upload credentials");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + path + "?space=" + spaceName + query).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("X-Top-Access-Key", accessKey);
            connection.setRequestProperty("X-Top-Session-Token", sessionToken);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data, 0, length);
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("upload HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (org.json.JSONException e) {
            throw new IOException("bad upload reply", e);
        } finally {
            connection.disconnect();
        }
    }
}
