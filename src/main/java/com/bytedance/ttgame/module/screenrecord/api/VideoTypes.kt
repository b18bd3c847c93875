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

/** The player's video list page. */
data class ResponseData(
    @SerializedName("balance")
    var balance: Int = 0,
    @SerializedName("video_list")
    var videoList: List<VideoInfo>? = null,
    @SerializedName("has_more")
    var hasMore: Boolean? = null,
    @SerializedName("current_page")
    var currentPage: Int = 0,
    @SerializedName("total_page_count")
    var totalPageCount: Int = 0,
    @SerializedName("total_video_count")
    var totalVideoCount: Int = 0,
)

/** A replay video of another player. */
data class ReplayVideoInfo(
    @SerializedName("alias_id")
    var aliasId: String? = null,
    @SerializedName("aid")
    var aid: String? = null,
    @SerializedName("vid")
    var vid: String? = null,
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("cover_url")
    var coverUrl: String? = null,
    @SerializedName("role_id")
    var roleId: String? = null,
    @SerializedName("create_time")
    var createTime: Long = 0,
)

/** A page of other players' replay videos. */
data class VideoInfoData(
    @SerializedName("page_token")
    var pageToken: String? = "",
    @SerializedName("has_more")
    var hasMore: Boolean = false,
    @SerializedName("videos")
    var videoList: List<ReplayVideoInfo>? = null,
)
