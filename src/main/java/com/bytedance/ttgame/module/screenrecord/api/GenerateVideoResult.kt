package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

/***
 * 视频生成的结果数据类
 * */
data class GenerateVideoResult(
    val gsdkError: GSDKError = GSDKError(0, "success"),
    var roundId: String = "",
    var videos: Array<ConvertResult> = arrayOf(),
)
