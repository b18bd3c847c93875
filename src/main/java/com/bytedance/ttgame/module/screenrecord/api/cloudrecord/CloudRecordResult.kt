package com.bytedance.ttgame.module.screenrecord.api.cloudrecord

/** One video the server made from a cloud recording (fields as the cloud_status reply holds them). */
data class CloudRecordResult(
    val aid: String,
    val vid: String,
    val playUrl: String,
    val coverUrl: String,
    val createTime: String,
    val battleId: String,
    val size: Int,
    val duration: Int,
    val md5: String,
    val videoName: String,
    val aliasId: String,
    val extra: String
)
