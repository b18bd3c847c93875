package com.bytedance.game.showmaker.api.record

/** Which game audio a recording captures. */
enum class AudioOption {
    NO_AUDIO,
    AUDIO_UNITY,
    AUDIO_WWISE,
    AUDIO_CRIWARE,
    REALTIME;

    fun toInt(): Int = ordinal
}
