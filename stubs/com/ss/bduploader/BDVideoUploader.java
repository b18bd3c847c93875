/*
 * Stand-in for the vendor's video uploader (not served). start() sends the file in slices on a
 * worker thread, then completes it; events: 1 progress (percent sent), then 0 with the video id
 * and key, 2 on failure, 3 when closed before the end.
 */
package com.ss.bduploader;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.UUID;

public class BDVideoUploader {
    private final UploadClient client = new UploadClient();
    private volatile BDVideoUploaderListener listener;
    private volatile boolean closed;
    private String path;
    private int sliceSize = 512 * 1024;

    public void setUploadDomain(String domain) { client.domain = domain; }
    public void setPathName(String pathName) { path = pathName; }
    public void setTopAccessKey(String key) { client.accessKey = key; }
    public void setTopSecretKey(String key) { client.secretKey = key; }
    public void setTopSessionToken(String token) { client.sessionToken = token; }
    public void setSpaceName(String name) { client.spaceName = name == null ? "" : name; }
    public void setSliceSize(int size) { sliceSize = size; }
    public void setSocketNum(int num) { }
    public void setNetworkType(int type, int value) { }
    public void setListener(BDVideoUploaderListener l) { listener = l; }

    public void start() {
        String file = path;
        new Thread(() -> {
            BDVideoInfo info = new BDVideoInfo();
            String uploadId = UUID.randomUUID().toString();
            try (InputStream in = new FileInputStream(file)) {
                long total = new File(file).length();
                long sent = 0;
                byte[] slice = new byte[sliceSize];
                int n;
                while ((n = in.readNBytes(slice, 0, slice.length)) > 0) {
                    if (closed) {
                        notify(3, sent * 100 / Math.max(1, total), info);
                        return;
                    }
                    client.send("upload/video", "&upload_id=" + uploadId + "&offset=" + sent, slice, n);
                    sent += n;
                    notify(1, sent * 100 / total, info);
                }
                JSONObject done = client.send("upload/video", "&upload_id=" + uploadId + "&complete=1", new byte[0], 0);
                info.mVideoId = done.getString("vid");
                info.mTosKey = done.optString("tos_key");
                info.mCoverUri = done.optString("cover_uri");
                info.mVideoMediaInfo = done.optString("media_info");
                info.mProgress = 100;
                notify(0, 100, info);
            } catch (Exception e) {
                info.mErrorCode = -1;
                info.mErrorMsg = String.valueOf(e.getMessage());
                notify(2, 0, info);
            }
        }, "BDVideoUploader").start();
    }

    public void close() {
        closed = true;
    }

    private void notify(int status, long progress, BDVideoInfo info) {
        UploadClient.post(() -> {
            BDVideoUploaderListener l = listener;
            if (l != null) {
                l.onNotify(status, progress, info);
            }
        });
    }
}
