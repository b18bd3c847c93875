/*
 * Plain holder of a task's state: public mutable fields with matching getters, so the code that
 * fills it may write the fields directly. Nothing checks that status is one of the listed codes or
 * that downloadedSize stays within totalSize.
 */
package com.bytedance.ttgame.module.download.api;

import com.bytedance.ttgame.base.GSDKError;

/** A download task's state: status 1 running, 2 done, 3 failed, 4 paused, 5 deleted. */
public class DownloadStatusInfo {
    public int status;
    public float progress;
    public String currentUrl;
    public String filePath;
    public String fileName;
    public GSDKError gsdkError;
    public long downloadedSize;
    public long totalSize;

    public int getStatus() {
        return status;
    }

    public float getProgress() {
        return progress;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public GSDKError getGsdkError() {
        return gsdkError;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
