package com.bytedance.ttgame.module.screenrecord.api

import com.google.gson.annotations.SerializedName

/** A video of the player's list as the server gives it, plus where it is stored on this device. */
data class VideoInfo(
    @SerializedName("aid")
    var aid: String? = null,
    @SerializedName("vid")
    var vid: String? = null,
    @SerializedName("share_id")
    var shareId: String? = null,
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("cover_url")
    var coverUrl: String? = null,
    @SerializedName("create_time")
    var createTime: Long = 0,
    /** 2 when a local copy exists, else 0. */
    @SerializedName("storage_state")
    var storageState: Int = 0,
    @SerializedName("local_path")
    var localPath: String? = null,
)
