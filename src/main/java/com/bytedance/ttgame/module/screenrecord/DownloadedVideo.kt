package com.bytedance.ttgame.module.screenrecord

/** A processed video the server made for a task, and where it was stored on this device. */
data class DownloadedVideo(
    var aid: String? = null,
    var shareId: String? = null,
    var vid: String? = null,
    var taskId: String? = null,
    var url: String? = null,
    var localPath: String = "",
    var type: Int = 0,
    var coverUrl: String? = null,
    var coverPath: String? = null,
    var templateExtra: String? = null,
    var md5: String? = null,
)
