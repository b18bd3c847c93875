package com.bytedance.ttgame.module.screenrecord.download

/**
 * 下载视频异常
 */
class DownloadVideoException @JvmOverloads constructor(val code: Int = TTDownloadErrorCode.ERROR_UNKNOWN, val msg: String = "") : Exception()
