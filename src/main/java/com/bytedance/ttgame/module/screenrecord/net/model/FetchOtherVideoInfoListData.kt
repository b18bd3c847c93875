package com.bytedance.ttgame.module.screenrecord.net.model

import com.bytedance.ttgame.module.screenrecord.api.ReplayVideoInfo
import com.google.gson.annotations.SerializedName

/**
 * 获取视频列表的数据。
 */
data class FetchOtherVideoInfoListData(
    @SerializedName("page_token")
    val pageToken: String? = "",
    @SerializedName("has_more")
    val hasMore: Boolean = false,
    @SerializedName("videos")
    val videoList: List<ReplayVideoInfo>? = null
)
