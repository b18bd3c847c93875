package com.bytedance.ttgame.module.screenrecord.api

import com.google.gson.annotations.SerializedName

/** A video in another player's (or an alias id's) list. */
data class ReplayVideoInfo(
    var aid: String = "",
    var vid: String = "",
    @SerializedName("alias_id") var aliasId: String = "",
    @SerializedName("role_id") var roleId: String = "",
    @SerializedName("video_name") var videoName: String = "",
    @SerializedName("play_url") var playUrl: String = "",
    @SerializedName("cover_url") var coverUrl: String = "",
    @SerializedName("create_time") var createTime: Long = 0,
    var duration: Int = 0,
    var extra: String = ""
)
