/*
 * Stand-in for the vendor's image uploader (not served). start() uploads the files one after
 * another on a worker thread; events: 1 progress (percent of files done), 6 one file uploaded
 * (its key in mImageTosKey), 7 one file failed, then 0 when every file is up, else 2.
 */
package com.ss.bduploader;

import java.io.File;
import java.nio.file.Files;

public class BDImageUploader {
    private final UploadClient client = new UploadClient();
    private volatile BDImageUploaderListener listener;
    private volatile boolean closed;
    private String[] paths = new String[0];

    public void setUploadDomain(String domain) { client.domain = domain; }
    public void setFilePath(int count, String[] filePaths) { paths = java.util.Arrays.copyOf(filePaths, count); }
    public void setTopAccessKey(String key) { client.accessKey = key; }
    public void setTopSecretKey(String key) { client.secretKey = key; }
    public void setTopSessionToken(String token) { client.sessionToken = token; }
    public void setSpaceName(String name) { client.spaceName = name == null ? "" : name; }
    public void setSliceSize(int size) { }
    public void setSocketNum(int num) { }
    public void setMaxConcurrentFileNum(int num) { }
    public void setSliceRetryCount(int count) { }
    public void setFileRetryCount(int count) { }
    public void setNetworkType(int type, int value) { }
    public void setEnableHttps(int enable) { client.https = enable == 1; }
    public void setListener(BDImageUploaderListener l) { listener = l; }

    public void start() {
        String[] files = paths.clone();
        new Thread(() -> {
            int done = 0;
            for (int i = 0; i < files.length && !closed; i++) {
                BDImageInfo info = new BDImageInfo();
                info.mFileIndex = i;
                try {
                    byte[] data = Files.readAllBytes(new File(files[i]).toPath());
                    info.mImageTosKey = client.send("upload/image", "&index=" + i, data, data.length).getString("uri");
                    done++;
                    info.mProgress = 100;
                    notify(6, 100, info);
                } catch (Exception e) {
                    info.mErrorCode = -1;
                    info.mErrorMsg = String.valueOf(e.getMessage());
                    notify(7, 0, info);
                }
                BDImageInfo progress = new BDImageInfo();
                progress.mFileIndex = i;
                progress.mProgress = (i + 1) * 100L / files.length;
                notify(1, progress.mProgress, progress);
            }
            notify(done == files.length && files.length > 0 ? 0 : 2, 100, new BDImageInfo());
        }, "BDImageUploader").start();
    }

    public void close() {
        closed = true;
    }

    private void notify(int status, long progress, BDImageInfo info) {
        UploadClient.post(() -> {
            BDImageUploaderListener l = listener;
            if (l != null) {
                l.onNotify(status, progress, info);
            }
        });
    }
}
