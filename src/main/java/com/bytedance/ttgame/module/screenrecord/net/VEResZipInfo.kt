package com.bytedance.ttgame.module.screenrecord.net

enum class VEResZipStatus { UNKNOWN, NEED_UPDATE, NEWEST }

/** The local editor's resource zip as the server offers it, and whether the local copy is current. */
data class VEResZipInfo(
    var url: String,
    var timestamp: Long,
    var size: Long,
    var veResZipStatus: VEResZipStatus
)
