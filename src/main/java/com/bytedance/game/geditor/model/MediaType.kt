package com.bytedance.game.geditor.model

/**
 * The ordinal is passed to FFmpegCmd.parseMediaInfo, so reordering constants changes its input.
 */
enum class MediaType {
    AUDIO, // 音频
    VIDEO // 视频
}
