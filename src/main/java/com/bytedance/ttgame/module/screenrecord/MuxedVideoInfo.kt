/*
 * Immutable start timestamp and millisecond duration of a muxed video.
 */
package com.bytedance.ttgame.module.screenrecord

data class MuxedVideoInfo (
        val firstTimeStampUs: Long,
        val durationTimeMill: Long
)
