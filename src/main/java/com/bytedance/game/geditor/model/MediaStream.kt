package com.bytedance.game.geditor.model

import android.media.MediaFormat

/**
 * Contract for one track stream; implementations decide how seekTo and release behave.
 */
interface MediaStream {
    val mimeType: String

    val startTimeUs: Long


    val endTimeUs: Long

    val durationUs: Long

    val format: MediaFormat
    val trackIndex: Int
    val frameDurationUs: Long
    val indexCount: Int

    fun writeSample(sample: RawMediaData): Boolean

    fun isEndOfStream(): Boolean

    fun isPlaying(): Boolean

    fun release()


    fun seekTo(time: Long)
}
