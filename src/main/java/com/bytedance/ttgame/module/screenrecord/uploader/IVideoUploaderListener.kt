package com.bytedance.ttgame.module.screenrecord.uploader

/** What one video uploader reports: the uploaded file's id, an error code, or progress (0..1). */
interface IVideoUploaderListener {
    fun onSuccess(vid: String)
    fun onError(errorCode: Long)
    fun onProgress(progress: Float)
}
