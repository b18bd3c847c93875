/*
 * Screen recorder contract: prepare takes an Activity; start takes a RecordConfig, an output video
 * path and a round id and returns an Int; pause, resume and stop return Booleans; and the current
 * recording timestamp is in milliseconds.
 */
package com.bytedance.ttgame.module.screenrecord.api

import android.app.Activity

interface IRecorder {

    /**
     * 判断视频记录功能是否可用
     * */
    fun prepare(activity: Activity)

    /**
     * 开始录屏
     */
    fun start(config: RecordConfig, videoPath: String, roundId: String): Int

    /**
     * 设置回放模块的状态回调
     * */
    fun setRecordEventListener(listener: RecordEventListener)

    /**
     * 停止录屏
     */
    fun stop(): Boolean

    /**
     * 暂停录屏
     */
    fun pause(): Boolean

    /**
     * 恢复录制
     */
    fun resume(): Boolean

    /**
     * 获取当前的时间戳 单位：毫秒
     */
    fun fetchCurrentRecordingTimestamp(): Long
}
