package com.bytedance.game.geditor.model

import android.media.MediaFormat

/**
 * Contract for one track stream; implementations decide how seekTo and release2 behave.
 */
interface MediaStream {
    val mimeType: String

    fun getStartTimeUs(): Long


    fun getEndTimeUs(): Long

    fun getDurationUs(): Long

    fun getFormat(): MediaFormat
    val trackIndex: Int
    fun getTimeUs(): Long
    fun getIndexCount(): Int

    fun writeSample(sample: RawMediaData): Boolean

    fun isEndOfStream(): Boolean

    fun isPlaying(): Boolean

    fun release2()


    fun seekTo(time: Long)
}
