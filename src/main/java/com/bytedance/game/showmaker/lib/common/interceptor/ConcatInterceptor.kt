/*
 * Wraps one FFmpeg concat call, reporting start before it and, through finally, the end with its
 * outcome on the task's reporter.
 */
package com.bytedance.game.showmaker.lib.common.interceptor

import com.bytedance.game.showmaker.api.core.model.MakerError
import com.bytedance.game.showmaker.lib.common.MakerException
import com.bytedance.game.showmaker.lib.common.model.ErrorCodes
import com.bytedance.game.showmaker.lib.common.model.MakerTask
import com.bytedance.game.showmaker.lib.common.remote.FFmpegRemoteProxy

class ConcatInterceptor<T : MakerTask>(override var task: T) : TaskHolder<T> {

    fun concatVideos(videoPathList: List<String>, outPath: String) {
        task.reporter.startConcat()
        var error: MakerError = MakerError.SUCCESS
        try {
            FFmpegRemoteProxy.concat(
                videoPathList,
                outPath
            )
        } catch (throwable: Throwable) {
            // The wrapped error only feeds the report; the original throwable is rethrown, and
            // endConcat receives either SUCCESS or this error.
            error = MakerException.wrap(throwable, ErrorCodes.FFMPEG_CONCAT_ERROR).error
            throw throwable
        } finally {
            task.reporter.endConcat(error)
        }
    }
}
