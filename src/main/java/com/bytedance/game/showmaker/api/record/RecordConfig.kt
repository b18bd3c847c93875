/*
 * Describes one recording request: video quality, capture rate, audio option, optional soundtrack
 * path and offset, and target game frame rate; toJSONObj serializes it.
 */
package com.bytedance.game.showmaker.api.record

import org.json.JSONObject

/**
 * 录屏配置
 *
 * @property videoQuality [VideoQuality]
 * @property captureFPS 录屏帧率，默认为30
 * @property audioOption [AudioOption]
 * @property audioPath 录屏配乐
 * @property audioOffsetMs 配乐偏移量，单位: 毫秒
 * @property targetGameFPS 游戏画面录制时的目标游戏帧率，默认为0
 */
data class RecordConfig(
    var videoQuality: VideoQuality,
    var captureFPS: Int = 30,
    var audioOption: AudioOption,
    var audioPath: String? = null,
    var audioOffsetMs: Long = 0L,
    var targetGameFPS: Int = 0
) {
    /**
     * Both secondary constructors pass an empty string as audioPath, unlike the primary default of
     * null.
     */
    constructor(quality: VideoQuality, captureFPS: Int, audioOption: AudioOption) :
        this(quality, captureFPS, audioOption, "", 0L, 0)

    constructor(quality: VideoQuality, captureFPS: Int, audioOption: AudioOption, targetGameFPS: Int) :
        this(quality, captureFPS, audioOption, "", 0L, targetGameFPS)

    fun toJSONObj(): JSONObject {
        // Video quality is written as its enum ordinal, so reordering VideoQuality changes the
        // serialized number.
        val map = mapOf(
            "v_quality" to videoQuality.ordinal,
            "cap_fps" to captureFPS,
            "a_option" to audioOption.toInt(),
            "a_path" to audioPath,
            "a_offset" to audioOffsetMs,
            "target_fps" to targetGameFPS
        )
        return JSONObject(map)
    }
}
