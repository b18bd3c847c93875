package com.bytedance.ttgame.module.screenrecord.process

import android.content.Context
import com.bytedance.ttgame.module.screenrecord.IProcessMonitor
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import io.reactivex.Single
import java.io.File

/**
 * FFmpeg jobs for callers outside the highlight pipeline, as Rx results. The jobs run through
 * FFmpegWorker (the gffmpeg command queue) in this process.
 */
class FFmpegProxy(val app: Context) {

    /**
     * Puts the audio file under the video (video stream copied, audio encoded to AAC). audioSs and
     * videoSs are each input's start offset (H:MM:SS.mmm). Emits the muxed file.
     */
    fun mux(
        debug: Boolean,
        audioSs: String,
        videoSs: String,
        videoPath: String,
        audioPath: String,
        outPath: String,
        monitor: IProcessMonitor? = null
    ): Single<File> {
        return Single.create { emitter ->
            ReplayManager.debug = ReplayManager.debug || debug
            val start = System.currentTimeMillis()
            monitor?.debugProcessMonitor("mux", 0)
            val listener = object : IVECompileListener {
                override fun onCompileFinished(error: Int, msg: String) {
                    val duration = System.currentTimeMillis() - start
                    monitor?.debugProcessMonitor("mux", 2, resultCode = error, duration = duration, extra = msg)
                    if (error == 0 && File(outPath).exists()) {
                        emitter.onSuccess(File(outPath))
                    } else {
                        emitter.tryOnError(
                            PostProcessException(
                                PostProcessError.MUX_ERROR, 106, msg,
                                WrapperGSDKError(-129999, extraErrorCode = -1003, additionalInfo = msg)
                            )
                        )
                    }
                }

                override fun onCancelVE() {
                    onCompileFinished(IVECompileListener.CODE_CANCEL_VE, "cancel")
                }

                override fun onProgress(progress: Float) {}
            }
            if (videoPath.isEmpty() || audioPath.isEmpty() || outPath.isEmpty()) {
                listener.onCompileFinished(-1, "mux: empty path, video: $videoPath, audio: $audioPath, out: $outPath")
            } else {
                FFmpegWorker.mux(audioSs, videoSs, videoPath, audioPath, outPath, "aac", listener)
            }
        }
    }
}
