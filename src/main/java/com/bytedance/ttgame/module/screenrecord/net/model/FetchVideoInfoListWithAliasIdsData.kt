package com.bytedance.ttgame.module.screenrecord.net.model

import com.bytedance.ttgame.module.screenrecord.api.ReplayVideoInfo
import com.google.gson.annotations.SerializedName

/**
 * 指定AliasId获取数据列表的数据。
 */
data class FetchVideoInfoListWithAliasIdsData(
    @SerializedName("videos")
    val videoList: List<ReplayVideoInfo>? = null
)
