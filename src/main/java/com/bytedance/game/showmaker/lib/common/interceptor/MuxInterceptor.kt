/*
 * Runs one batched FFmpeg mux of video and audio path lists into the output paths, reporting it as
 * the mix stage through startMix and endMix on the task's reporter.
 */
package com.bytedance.game.showmaker.lib.common.interceptor

import com.bytedance.game.showmaker.api.core.model.MakerError
import com.bytedance.game.showmaker.lib.common.MakerException
import com.bytedance.game.showmaker.lib.common.model.ErrorCodes
import com.bytedance.game.showmaker.lib.common.model.MakerTask
import com.bytedance.game.showmaker.lib.common.remote.FFmpegRemoteProxy

class MuxInterceptor<T : MakerTask>(override var task: T) : TaskHolder<T> {
    fun muxMedia(
        videoPathList: List<String>,
        audioPathList: List<String>,
        outPathList: List<String>,
        audioEncoder: String,
        videoOffsets: List<Long>? = null,
        audioOffsets: List<Long>? = null
    ) {
        task.reporter.startMix()
        var error: MakerError = MakerError.SUCCESS
        try {
            // The lists are passed by position, and the offset lists stay null when the caller
            // gives none. A failure is reported with FFMPEG_MUX_ERROR, not FFMPEG_MIX_ERROR, and
            // is then rethrown.
            FFmpegRemoteProxy.muxList(
                videoPathList,
                audioPathList,
                outPathList,
                audioEncoder,
                videoOffsets,
                audioOffsets
            )
        } catch (throwable: Throwable) {
            error = MakerException.wrap(throwable, ErrorCodes.FFMPEG_MUX_ERROR).error
            throw throwable
        } finally {
            task.reporter.endMix(error)
        }
    }
}
