package com.bytedance.ttgame.module.screenrecord

import java.io.Serializable

/**
 * 截取视频的区间信息
 * @param st 视频开始时间
 * @param ed 视频结束时间
 * @param outPath 输出路径
 */
data class CutInfo(
    var st: Float,
    var ed: Float,
    val outPath: String,
    val priority: Int = -1,
    val uniqueName: String = ""
) : Serializable
