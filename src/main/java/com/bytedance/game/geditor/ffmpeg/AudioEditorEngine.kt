/*
 * Builds ffmpeg command lines and runs them through FFmpegCmd, first to mix a list of audio clips
 * into one file and then to combine that file with a video. mixAudio places each clip on a shared
 * timeline over a silent base of totalDurationMs and stores its output path, which muxVideo later
 * reads as its audio input. Results reach the caller only through eventHandler, as a success
 * message with the output path or as a ProcessorException. Construction installs the library
 * loader through the companion, once for all instances.
 */
package com.bytedance.game.geditor.ffmpeg

import com.bytedance.game.geditor.MediaEditorEngine
import com.bytedance.game.geditor.api.ProcessorErrorCode
import com.bytedance.game.geditor.config.GMediaEditorConfig
import com.bytedance.game.geditor.model.ProcessorException
import com.bytedance.game.geditor.model.inner.InnerAudioClip
import com.bytedance.game.geditor.util.EditorLog
import com.bytedance.game.gffmpeg.CmdList
import com.bytedance.game.gffmpeg.FFmpegCmd
import com.bytedance.game.gffmpeg.GameFFmpegManager
import com.bytedance.game.gffmpeg.ILibraryLoader

class AudioEditorEngine(private val clips: List<InnerAudioClip>,
                                 private val totalDurationMs: Long,
                                 private val eventHandler: MediaEditorEngine.EventHandler) {

    companion object {
        private const val TAG = "AudioEditorEngine"
        /**
         * Shared by all instances and set true after the first call, so later calls do nothing,
         * even if libLoader was null on the first.
         */
        private var libraryReady: Boolean = false
        fun initLibrary() {
            if (!libraryReady) {
                GMediaEditorConfig.libLoader?.let {
                    GameFFmpegManager.setLibraryLoader(object : ILibraryLoader {
                        // Wraps the configured loader so that any throw during loading is printed
                        // and reported as false.
                        override fun loadLibrary(libName: String): Boolean {
                            try {
                                return it.loadLibrary(libName)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                            return false
                        }
                    })
                }
                libraryReady = true
            }
        }
    }

    /**
     * Output path of the last mixAudio call, used by muxVideo as input 0; empty before mixAudio
     * runs.
     */
    private var mixFilePath: String = ""

    init {
        initLibrary()
    }

    /**
     * Reads mixFilePath, which mixAudio sets, so this must run after mixAudio. It takes audio from
     * input 0 and video from input 1 and copies the streams without re-encoding. On success it
     * posts MSG_AUDIO_MUX_SUCCESS with outputFilePath.
     */
    fun muxVideo(videoFilePath: String, outputFilePath: String) {
        val muxCmd = CmdList().apply {
            append("ffmpeg")
            append("-i")
            append("$mixFilePath")
            append("-i")
            append("$videoFilePath")
            append("-map")
            append("0:a")
            append("-map")
            append("1:v")
            append("-c")
            append("copy")
            append("-y")
            append(outputFilePath)
        }
        val startTime = System.currentTimeMillis()
        EditorLog.debug("$TAG audio and video mux cmd: $muxCmd")
        FFmpegCmd.execCmd(null, muxCmd, object : FFmpegCmd.OnCmdExecListener {
            override fun onSuccess() {
                EditorLog.debug("$TAG audio and video mux success, cost time = ${(System.currentTimeMillis() - startTime).toFloat() / 1000}s")
                eventHandler.sendMessage(MediaEditorEngine.MSG_AUDIO_MUX_SUCCESS, outputFilePath)
            }

            // A failure carries ffmpeg's return code and message in an ERROR_FFMPEG_AV_MUX
            // exception.
            override fun onFailure(ret: Int, errorMsg: String?) {
                eventHandler.sendError(ProcessorException(ProcessorErrorCode.ERROR_FFMPEG_AV_MUX, "ret: $ret, errorMsg: $errorMsg"))
            }

            override fun onProgress(progress: Float) {
            }
        }, 4, if (!GMediaEditorConfig.DEBUG) 4 else 2)
    }

    fun mixAudio(outputFilePath: String) {
        mixFilePath = outputFilePath
        val mixCmd = CmdList().apply {
            append("ffmpeg")
            for (audioClip in clips) {
                append("-i")
                append(audioClip.filePath)
            }
            append("-filter_complex")
            val command = StringBuilder()
            // Each clip gets its own chain ending in label aN, with clip i read from input i. For
            // example, startPts 1.5 and duration 2.0 give atrim start=1500000us end=3500000us, and
            // playTime 0.25 gives adelay=250 milliseconds, so clip times are in seconds.
            for ((index, audioClip) in clips.withIndex()) {
                command.append("[$index:a]")
                command.append("aresample=44100,")
                if (audioClip.isLoop) {
                    // Loops the input indefinitely before trimming, so atrim can cut a window
                    // longer than the source file.
                    command.append("aloop=loop=-1:size=2147483647,")
                }
                command.append("atrim=start=${(audioClip.startPts * 1000.0 * 1000.0).toLong()}us:end=${((audioClip.startPts + audioClip.duration) * 1000.0 * 1000.0).toLong()}us,")
                command.append("volume=${audioClip.volume},")
                // all=true delays every channel of the clip, not only the first.
                command.append("adelay=${(audioClip.playTime * 1000.0).toLong()}:all=true")
                command.append("[a$index];")
            }
            // The silent stereo track's label is one past the last clip label, and it is listed
            // first in amix so duration=first makes the mix exactly totalDurationMs long.
            // normalize=false keeps each clip at its own volume instead of scaling by the input
            // count. With two clips the tail reads [a2][a0][a1]amix=inputs=3.
            command.append("anullsrc=r=44100:cl=stereo:d=${totalDurationMs}ms[a${clips.size}];")
            command.append("[a${clips.size}]")
            for (index in clips.indices) {
                command.append("[a$index]")
            }
            command.append("amix=inputs=${clips.size + 1}:normalize=false:duration=first")
            append(command.toString())
            append("-y")
            append(mixFilePath)
        }
        val startTime = System.currentTimeMillis()
        EditorLog.debug("$TAG all audio mix cmd:  all audio mix cmd: $mixCmd")
        // Progress is ignored; success posts MSG_AUDIO_MIX_SUCCESS with mixFilePath, and failure
        // sends ERROR_FFMPEG_AUDIO_MIX with ffmpeg's return code and message.
        FFmpegCmd.execCmd(null, mixCmd, object : FFmpegCmd.OnCmdExecListener {
            override fun onSuccess() {
                EditorLog.info("$TAG all audio mix success, cost time = ${(System.currentTimeMillis() - startTime).toFloat() / 1000}s")
                eventHandler.sendMessage(MediaEditorEngine.MSG_AUDIO_MIX_SUCCESS, mixFilePath)
            }

            override fun onFailure(ret: Int, errorMsg: String?) {
                eventHandler.sendError(ProcessorException(ProcessorErrorCode.ERROR_FFMPEG_AUDIO_MIX, "audioMix ret: $ret, errorMsg: $errorMsg"))
            }

            override fun onProgress(progress: Float) {
            }
        }, 4, if (!GMediaEditorConfig.DEBUG) 4 else 2)
    }
}
