/*
 * Contract for an asynchronous screen recorder. start returns whether the request was accepted,
 * and stop ends the recording. Progress and errors arrive through RecorderCallback, which sends
 * the final outcome through onFinished.
 */
package com.bytedance.game.showmaker.impl.record.remote

import com.bytedance.game.showmaker.api.record.VideoQuality

interface ScreenRecorderApi {

    fun start(
        mediaFilePath: String,
        quality: VideoQuality,
        screenWidth: Int,
        screenHeight: Int,
        frameRate: Int,
        bitRate: Int = 0,
        callback: RecorderCallback
    ): Boolean

    fun stop()

    fun isRecording(): Boolean

    /**
     * 当前录制时长，单位毫秒
     */
    fun getDuration(): Long

    /**
     * 获取视频的时间戳信息, 单位us
     */
    fun getTimestamps(): Map<String, Any>?

    interface RecorderCallback {
        // Also used for non-fatal notices; ScreenRecorder sends code 1 with a null message when
        // the first frame has been encoded.
        fun onError(errCode: Int, errMsg: String?)

        /**
         * 录屏结束，可能正常结束，也可能因为错误结束
         * @param isSuccess 是否正常结束
         * @param filePath 当前影片文件路径，只有正常结束才会提供
         * @param errCode  错误码，0 表示正常结束
         * @param errMsg   结束原因，错误描述
         */
        fun onFinished(isSuccess: Boolean, filePath: String?, errCode: Int, errMsg: String?)
    }
}
