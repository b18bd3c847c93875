package com.bytedance.ttgame.module.screenrecord.api

/** A page of other players' videos; pageToken asks for the next page while hasMore. */
data class VideoInfoData(
    var pageToken: String = "",
    var hasMore: Boolean = false,
    var videoList: List<ReplayVideoInfo> = emptyList()
)
