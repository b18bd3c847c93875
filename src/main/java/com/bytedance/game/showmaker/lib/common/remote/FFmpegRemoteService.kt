/*
 * Executes FFmpeg jobs on the service side. runCmd matches the command name against the CMD_KEY_*
 * constants, reads that command's extras back out of the intent, and hands them with the result
 * callback to the matching VideoCutter method. The companion constants are the shared key
 * vocabulary FFmpegRemoteProxy uses to build the same intents, so a change to a key or its value
 * type must be made on both sides. execute installs GameLibraryLoader as GameFFmpegManager's
 * library loader.
 */
package com.bytedance.game.showmaker.lib.common.remote

import android.content.Intent
import com.bytedance.game.gffmpeg.GameFFmpegManager
import com.bytedance.game.showmaker.lib.common.model.CutInfo

/**
 * Runs the FFmpeg command named by the intent with the intent's extras as arguments.
 */
class FFmpegRemoteService : BaseRemoteService() {

    override fun runCmd(
        cmd: String?,
        intent: Intent,
        callback: ResultCallback
    ) {
        // There is no else branch, so an unrecognised or null cmd does nothing and the callback is
        // never invoked.
        when (cmd) {
            CMD_KEY_CUT -> {
                // A missing ENABLE_SINGLE_CUT extra defaults to true, though the proxy always sets
                // it explicitly. The list extras go through unchecked casts to non-null lists, so
                // a missing list extra makes the cast throw.
                VideoCutter.crop(
                    intent.getStringExtra(IN_VIDEO_PATH),
                    intent.getSerializableExtra(VIDEO_CUT_INFO_LIST) as List<CutInfo>,
                    intent.getStringExtra(IN_AUDIO_PATH),
                    intent.getSerializableExtra(AUDIO_CUT_INFO_LIST) as List<CutInfo>,
                    intent.getStringExtra(AUDIO_ENCODER),
                    intent.getBooleanExtra(ENABLE_SINGLE_CUT, true),
                    callback
                )
            }

            CMD_KEY_MUX_LIST -> {
                // The offset lists arrive as strings, the way muxList packs them; a missing
                // AUDIO_ENCODER becomes an empty string.
                VideoCutter.muxVideoAudioLists(
                    intent.getSerializableExtra(VIDEO_PATH_LIST) as List<String>,
                    intent.getSerializableExtra(VIDEO_SS_LIST) as List<String>,
                    intent.getSerializableExtra(AUDIO_PATH_LIST) as List<String>,
                    intent.getSerializableExtra(AUDIO_SS_LIST) as List<String>,
                    intent.getSerializableExtra(OUT_PATH_LIST) as List<String>,
                    intent.getStringExtra(AUDIO_ENCODER) ?: "", callback
                )
            }

            CMD_KEY_CONCAT -> {
                // This needs the hosting service's application context, and the !! throws if
                // service is null when this branch runs.
                VideoCutter.concatVideos(
                    service?.applicationContext!!,
                    intent.getSerializableExtra(VIDEO_PATH_LIST) as List<String>,
                    intent.getStringExtra(OUT_MP4_PATH) ?: "", callback)
            }

            CMD_KEY_MIX -> {
                // VIDEO_SS falls back to 0 when it is absent; the audio offsets are read as Long
                // values, matching how mix packs them.
                VideoCutter.mixAudioWithVideo(
                    intent.getStringExtra(VIDEO_PATH),
                    intent.getLongExtra(VIDEO_SS, 0),
                    intent.getStringArrayListExtra(AUDIO_PATH_LIST) as List<String>,
                    intent.getSerializableExtra(AUDIO_SS_LIST) as List<Long>,
                    intent.getStringExtra(OUT_MP4_PATH), callback)
            }

            CMD_KEY_MIX_AUDIO -> {
                VideoCutter.mixAudio(
                    intent.getStringArrayListExtra(AUDIO_PATH_LIST) as List<String>,
                    intent.getSerializableExtra(AUDIO_SS_LIST) as List<Long>,
                    intent.getStringExtra(OUT_WAV_PATH) ?: "", callback)
            }
        }
    }

    override fun execute() {
        // Routes GameFFmpegManager's native library loading through GameLibraryLoader, which
        // delegates to MakerGlobals.libraryLoader.
        GameFFmpegManager.setLibraryLoader(GameLibraryLoader)
    }

    companion object {
        const val SERVICE_NAME = "FFmpegRemoteService"
        const val CMD_KEY_CUT = "cmd_key_cut"
        const val CMD_KEY_MIX_AUDIO = "cmd_key_mix_audio"
        const val OUT_WAV_PATH = "out_wav_path"
        const val CMD_KEY_MIX = "cmd_key_mix"
        const val CMD_KEY_MUX_LIST = "cmd_key_mux_list"
        const val CMD_KEY_CONCAT = "cmd_key_concat"

        const val IN_VIDEO_PATH = "in_video_path"
        const val IN_AUDIO_PATH = "in_audio_path"
        const val VIDEO_CUT_INFO_LIST = "video_cut_info_list"
        const val AUDIO_CUT_INFO_LIST = "audio_cut_info_list"
        const val AUDIO_ENCODER = "audio_encoder"
        const val ENABLE_SINGLE_CUT = "enable_single_cut"
        const val VIDEO_PATH = "video_path"
        const val VIDEO_SS = "video_ss"
        const val AUDIO_PATH_LIST = "audio_path_list"
        const val AUDIO_SS_LIST = "audio_ss_list"
        const val VIDEO_PATH_LIST = "video_path_list"
        const val VIDEO_SS_LIST = "video_ss_list"
        const val OUT_PATH_LIST = "out_path_list"
        const val OUT_MP4_PATH = "out_mp4_path"
        const val OUT_SAMPLE_RATE = "out_sample_rate"

        /**
         * Returns true only for CMD_KEY_MUX_LIST, CMD_KEY_CUT and CMD_KEY_CONCAT; CMD_KEY_MIX,
         * CMD_KEY_MIX_AUDIO and null give false.
         */
        fun isMultiInputCommand(cmd: String?): Boolean {
            return cmd == CMD_KEY_MUX_LIST ||
                    cmd == CMD_KEY_CUT ||
                    cmd == CMD_KEY_CONCAT
        }

    }

}
