/*
 * Runs one FFmpeg cut of a video input and an audio input into the segments listed in their
 * CutInfo lists, bracketing it with startCut and endCut on the task's reporter. On failure endCut
 * gets a MakerError wrapped with FFMPEG_CUT_ERROR, and the original throwable still propagates to
 * the caller.
 */
package com.bytedance.game.showmaker.lib.common.interceptor

import com.bytedance.game.showmaker.api.core.model.MakerError
import com.bytedance.game.showmaker.lib.common.MakerException
import com.bytedance.game.showmaker.lib.common.model.CutInfo
import com.bytedance.game.showmaker.lib.common.model.ErrorCodes
import com.bytedance.game.showmaker.lib.common.model.MakerTask
import com.bytedance.game.showmaker.lib.common.remote.FFmpegRemoteProxy

/**
 * 裁切音视频拦截器
 */
class CutInterceptor<T : MakerTask>(override var task: T) : TaskHolder<T> {

    fun cutMedia(
        inVideoPath: String,
        videoCutInfoList: List<CutInfo>,
        inAudioPath: String,
        audioCutInfoList: List<CutInfo>,
        audioEncoder: String,
        copyAudio: Boolean
    ) {
        task.reporter.startCut()
        var error: MakerError = MakerError.SUCCESS
        try {
            // copyAudio is passed to the proxy under its enableSingleCut parameter, not under a
            // name of its own.
            FFmpegRemoteProxy.cut(
                inVideoPath = inVideoPath,
                videoCutInfoList = videoCutInfoList,
                inAudioPath = inAudioPath,
                audioCutInfoList = audioCutInfoList,
                audioEncoder = audioEncoder,
                enableSingleCut = copyAudio,
            )
        } catch (throwable: Throwable) {
            error = MakerException.wrap(throwable, ErrorCodes.FFMPEG_CUT_ERROR).error
            throw throwable
        } finally {
            task.reporter.endCut(error)
        }
    }
}
