/* Stand-in for the vendor's video uploader SDK (com.ss.ttuploader): upload events, see TTVideoUploader. */
package com.ss.ttuploader;

public interface TTUploaderListener {
    /** what: 0 done (key = the uploaded file's id), 1 progress (percent), 2 failed (errorCode). */
    void onNotify(int what, long value, String key, long errorCode);
}
