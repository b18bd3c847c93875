package com.bytedance.game.showmaker.api.record

/** Container of a mixed audio file; [suffix] is its file extension. */
enum class MixMediaType(val suffix: String) {
    WAV("wav")
}
