/*
 * Sends FFmpeg jobs to FFmpegRemoteService by packing each job into an Intent. Every public method
 * stores a command name under "key_cmd" and its arguments under the service's key constants, then
 * hands the intent to execute. execute passes it to RemoteServiceLauncher.launch together with the
 * service name, the service class, a request code fixed per command, and a timeout in seconds read
 * from the settings. The extras must match what FFmpegRemoteService.runCmd reads for the same
 * command, so keys and value types on both sides have to change together.
 */
package com.bytedance.game.showmaker.lib.common.remote

import android.content.Intent
import com.bytedance.game.showmaker.lib.common.MakerSettingsManager
import com.bytedance.game.showmaker.lib.common.model.CutInfo
import com.bytedance.game.showmaker.service.ShowMakerKeys

object FFmpegRemoteProxy {
    private const val TAG = "FFmpegRemoteProxy"

    const val AUDIO_CODEC_AAC = "aac"
    const val CODEC_COPY = "copy"
    private val SERVICE_NAME = ShowMakerKeys.makeTag("FFmpegRemoteService")

    @JvmStatic
    fun cut(
        inVideoPath: String, videoCutInfoList: List<CutInfo>,
        inAudioPath: String, audioCutInfoList: List<CutInfo>,
        audioEncoder: String, enableSingleCut: Boolean
    ) {
        val intent = Intent()
        intent.putExtra("key_cmd", FFmpegRemoteService.CMD_KEY_CUT)
        intent.putExtra(FFmpegRemoteService.IN_VIDEO_PATH, inVideoPath)
        // Lists are copied into ArrayList so they go through the Serializable putExtra overload;
        // the service reads them back with getSerializableExtra and casts them to List<CutInfo>.
        intent.putExtra(FFmpegRemoteService.VIDEO_CUT_INFO_LIST, ArrayList(videoCutInfoList))
        intent.putExtra(FFmpegRemoteService.IN_AUDIO_PATH, inAudioPath)
        intent.putExtra(FFmpegRemoteService.AUDIO_CUT_INFO_LIST, ArrayList(audioCutInfoList))
        intent.putExtra(FFmpegRemoteService.AUDIO_ENCODER, audioEncoder)
        intent.putExtra(FFmpegRemoteService.ENABLE_SINGLE_CUT, enableSingleCut)
        execute(intent, 10019)
    }

    private fun execute(intent: Intent, requestCode: Int) {
        // The timeout comes from the setting remote_ffmpeg_timeout_s and falls back to 120 when
        // that setting is absent; it is read on every call, so a changed setting applies to the
        // next job.
        RemoteServiceLauncher.launch(
            intent, SERVICE_NAME,
            FFmpegRemoteService::class.java,
            requestCode,
            MakerSettingsManager.getSettings().optLong("remote_ffmpeg_timeout_s", 120)
        )
    }

    @JvmStatic
    @JvmOverloads
    fun muxList(videoPathList: List<String>, audioPathList: List<String>,
                outPathList: List<String>, audioEncoder: String, videoSsList: List<Long>? = null,
                audioSsList: List<Long>? = null) {
        val intent = Intent()
        intent.putExtra("key_cmd", FFmpegRemoteService.CMD_KEY_MUX_LIST)
        // Start offsets travel as strings because the service casts VIDEO_SS_LIST and
        // AUDIO_SS_LIST to List<String>. With no offsets given, each path gets "0"; for example,
        // three video paths with videoSsList null send ["0","0","0"].
        intent.putExtra(FFmpegRemoteService.VIDEO_SS_LIST, ArrayList(videoSsList?.map { it.toString() } ?: videoPathList.map { "0" }))
        intent.putExtra(FFmpegRemoteService.AUDIO_SS_LIST, ArrayList(audioSsList?.map { it.toString() } ?: audioPathList.map { "0" }))
        intent.putExtra(FFmpegRemoteService.VIDEO_PATH_LIST, ArrayList(videoPathList))
        intent.putExtra(FFmpegRemoteService.AUDIO_PATH_LIST, ArrayList(audioPathList))
        intent.putExtra(FFmpegRemoteService.OUT_PATH_LIST, ArrayList(outPathList))
        intent.putExtra(FFmpegRemoteService.AUDIO_ENCODER, audioEncoder)
        execute(intent, 10020)
    }

    @JvmStatic
    fun concat(videoPathList: List<String>, outPath: String) {
        val intent = Intent()
        intent.putExtra("key_cmd", FFmpegRemoteService.CMD_KEY_CONCAT)
        intent.putExtra(FFmpegRemoteService.VIDEO_PATH_LIST, ArrayList(videoPathList))
        intent.putExtra(FFmpegRemoteService.OUT_MP4_PATH, outPath)
        execute(intent, 10021)
    }

    @JvmStatic
    fun mix(video: String, videoSs: Long, audioList: List<String>,
            audioOffsetMs: List<Long>, outPath: String) {
        val intent = Intent()
        intent.putExtra("key_cmd", FFmpegRemoteService.CMD_KEY_MIX)
        intent.putExtra(FFmpegRemoteService.VIDEO_PATH, video)
        // Unlike muxList, the offsets here stay numeric: VIDEO_SS is a Long read back with
        // getLongExtra, and AUDIO_SS_LIST is an ArrayList<Long> that the service casts to
        // List<Long>.
        intent.putExtra(FFmpegRemoteService.VIDEO_SS, videoSs)
        intent.putExtra(FFmpegRemoteService.AUDIO_PATH_LIST, ArrayList(audioList))
        intent.putExtra(FFmpegRemoteService.AUDIO_SS_LIST, ArrayList(audioOffsetMs))
        intent.putExtra(FFmpegRemoteService.OUT_MP4_PATH, outPath)
        execute(intent, 10023)
    }

    fun mixAudio(
        audioList: List<String>,
        audioOffsetMs: List<Long>, outPath: String) {
        val intent = Intent()
        intent.putExtra("key_cmd", FFmpegRemoteService.CMD_KEY_MIX_AUDIO)
        intent.putExtra(FFmpegRemoteService.AUDIO_PATH_LIST, ArrayList(audioList))
        intent.putExtra(FFmpegRemoteService.AUDIO_SS_LIST, ArrayList(audioOffsetMs))
        // The output goes under OUT_WAV_PATH rather than OUT_MP4_PATH; the service passes an empty
        // path when this extra is missing.
        intent.putExtra(FFmpegRemoteService.OUT_WAV_PATH, outPath)
        execute(intent, 10024)
    }

}
