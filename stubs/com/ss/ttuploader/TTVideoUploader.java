/*
 * Stand-in for the vendor's video/image uploader SDK (com.ss.ttuploader, not served). start()
 * sends each file on a worker thread as the body of a POST to "<server>ttuploader/upload" (the
 * server: system property "dragonlite.server.url", the local server stand-in; else the upload
 * domain), retrying a failed file up to the file retry count, and reports progress, the file id
 * from the reply's "key", or the failure. Events come on the main thread, as the SDK does.
 */
package com.ss.ttuploader;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class TTVideoUploader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile TTUploaderListener listener;
    private volatile boolean closed;
    private String[] paths = new String[0];
    private String domain = "";
    private String authorization = "";
    private int fileRetryCount;
    private int maxSpeed;

    public void setPathName(String path) { paths = new String[]{path}; }
    public void setFilePaths(String[] filePaths) { paths = filePaths.clone(); }
    public void setUploadDomain(String host) { domain = host == null ? "" : host; }
    public void setAuthorization(String auth) { authorization = auth == null ? "" : auth; }
    public void setFileRetryCount(int count) { fileRetryCount = Math.max(count, 0); }
    public void setSliceSize(int size) { }
    public void setSliceRetryCount(int count) { }
    public void setSocketNum(int num) { }
    public void setMaxUploadSpeed(int kbPerSecond) { maxSpeed = kbPerSecond; }
    public void setListener(TTUploaderListener l) { listener = l; }

    public void start() {
        String[] files = paths.clone();
        new Thread(() -> {
            for (int i = 0; i < files.length && !closed; i++) {
                String key = null;
                IOException error = null;
                for (int attempt = 0; attempt <= fileRetryCount && key == null && !closed; attempt++) {
                    try {
                        key = send(new File(files[i]), i, files.length);
                    } catch (IOException e) {
                        error = e;
                    }
                }
                if (closed) {
                    return;
                }
                if (key == null) {
                    notify(2, 0, files[i], error == null ? -1 : -2);
                    return;
                }
                notify(0, 100, key, 0);
            }
        }, "TTVideoUploader").start();
    }

    public void stop() {
        closed = true;
    }

    public void close() {
        closed = true;
    }

    private String base() {
        String server = System.getProperty("dragonlite.server.url");
        return server != null ? server : "http://" + domain + "/";
    }

    private String send(File file, int index, int count) throws IOException {
        String query = "name=" + URLEncoder.encode(file.getName(), StandardCharsets.UTF_8.name())
                + "&auth=" + URLEncoder.encode(authorization, StandardCharsets.UTF_8.name());
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + "ttuploader/upload?" + query).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            long sent = 0;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (closed) {
                        throw new IOException("closed");
                    }
                    out.write(buffer, 0, n);
                    sent += n;
                    long percent = ((long) index * 100 + sent * 100 / Math.max(file.length(), 1)) / count;
                    notify(1, percent, null, 0);
                }
            }
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("upload HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            return new JSONObject(body.toString("UTF-8")).getString("key");
        } catch (org.json.JSONException e) {
            throw new IOException("bad upload reply", e);
        } finally {
            connection.disconnect();
        }
    }

    private void notify(int what, long value, String key, long errorCode) {
        MAIN.post(() -> {
            TTUploaderListener l = listener;
            if (l != null) {
                l.onNotify(what, value, key, errorCode);
            }
        });
    }
}
