package com.bytedance.ttgame.module.screenrecord.uploader.model

/** Video upload settings from the upload signature; null means the uploader's default. */
data class VideoUploadConfig(
    val sliceSize: Int? = null,
    val fileRetryCount: Int? = null,
    val sliceRetryCount: Int? = null,
    val socketNumber: Int? = null,
    val hostName: String? = null
)
