package com.bytedance.ttgame.module.screenrecord.net.model

import com.google.gson.annotations.SerializedName

/**
 * 获取视频列表的响应。
 */
data class FetchOtherVideoInfoListResponse(
    var code: Int = -1,
    var message: String = "",
    @SerializedName("log_id")
    val logId: String = "",
    var data: FetchOtherVideoInfoListData? = null
)
