/* Stand-in for the vendor's uploader SDK (not served): video upload events, see BDVideoUploader. */
package com.ss.bduploader;

public interface BDVideoUploaderListener {
    void onNotify(int status, long progress, BDVideoInfo info);

    void onUploadVideoStage(int subStage, long usedTime);

    int videoUploadCheckNetState(int status, int retryCount);

    String getStringFromExtern(int fileSize);

    void onLog(int level, int sdkCode, String logInfo);
}
