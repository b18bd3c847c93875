package com.bytedance.ttgame.module.screenrecord.api

import com.google.gson.annotations.SerializedName

/** The data of the user's video list (gsdk/video_record/list). */
data class ResponseData(
    var balance: Int = 0,
    @SerializedName("video_list") var videoList: List<VideoInfo>? = null,
    @SerializedName("has_more") var hasMore: Boolean? = null,
    @SerializedName("current_page") var currentPage: Int = 0,
    @SerializedName("total_page_count") var totalPageCount: Int = 0,
    @SerializedName("total_video_count") var totalVideoCount: Int = 0
)
