package com.bytedance.ttgame.module.screenrecord.uploader

/** What FileUploadController reports: file path to storage key on success. */
interface UploadCallback {
    fun onSuccess(filePath2TosKeyMap: HashMap<String, String>)
    fun onError(errorCode: Long, errorMsg: String)
    fun onInterrupt()
    fun onProgress(progress: Float) {}
}
