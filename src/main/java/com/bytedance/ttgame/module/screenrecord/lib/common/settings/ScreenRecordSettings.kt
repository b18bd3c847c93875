package com.bytedance.ttgame.module.screenrecord.lib.common.settings

import org.json.JSONObject

/**
 * The module's remote settings (the "gsdk_screenrecord" block), set by init on each update; until
 * then every option has its default.
 */
object ScreenRecordSettings {

    @JvmStatic
    @Volatile
    var mSettings: JSONObject = JSONObject()
        private set

    fun init(settings: JSONObject) {
        mSettings = settings
    }

    /** Whether audio is taken in real time while recording (1) or not (0). */
    fun optAudioRealTime(): Int = mSettings.optInt("opt_audio_realtime", 0)

    /** Downloads go through the SDK's download module instead of the module's own downloader. */
    val isUseGSDKDownloader: Boolean
        get() = mSettings.optBoolean("use_gsdk_downloader", false)

    val isUseUploadSdkV2: Boolean
        get() = mSettings.optBoolean("use_upload_sdk_v2", false)

    val isUsePictureUploadSdkV2: Boolean
        get() = mSettings.optBoolean("use_picture_upload_sdk_v2", false)

    fun optV1SpeedOptimize(): Boolean = mSettings.optBoolean("opt_v1_speed_optimize", false)

    fun optV2SpeedOptimize(): Boolean = mSettings.optBoolean("opt_v2_speed_optimize", false)

    /** 0 when unset: the uploader picks its own factor. */
    fun uploaderConcurrentFactor(): Int = mSettings.optInt("uploader_concurrent_factor", 0)

    fun uploaderSocketNum(): Int = mSettings.optInt("uploader_socket_num", 4).coerceAtLeast(1)

    fun imageUploadParallelNum(): Int = mSettings.optInt("image_upload_parallel_num", 3).coerceAtLeast(1)

    fun imageUploadCountPerTask(): Int = mSettings.optInt("image_upload_count_per_task", 10).coerceAtLeast(1)
}
