package com.bytedance.ttgame.module.screenrecord.uploader

/** What UploadVideosController reports for a batch; progress comes as increments. */
interface UploadVideosCallback {
    fun onSuccess(vids: List<String>)
    fun onFail(errorCode: Long, isCancel: Boolean = false)
    fun onProgress(progress: Float)
}
