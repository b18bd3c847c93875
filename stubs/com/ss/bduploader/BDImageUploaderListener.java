/* Stand-in for the vendor's uploader SDK (not served): image upload events, see BDImageUploader. */
package com.ss.bduploader;

public interface BDImageUploaderListener {
    void onNotify(int status, long progress, BDImageInfo info);

    int imageUploadCheckNetState(int status, int retryCount);

    void onLog(int level, int sdkCode, String logInfo);
}
