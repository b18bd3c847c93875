/*
 * Mutable holder for one MediaCodec sample: buffer, index and BufferInfo; toString prints its
 * timestamp and flags.
 */
package com.bytedance.game.geditor.model

import android.media.MediaCodec
import java.nio.ByteBuffer

data class RawMediaData(var buffer: ByteBuffer? = null, var index: Int = 0, var bufferInfo: MediaCodec.BufferInfo = MediaCodec.BufferInfo()) {
    override fun toString(): String {
        return "RawMediaData(buffer=$buffer, index=$index, pts = ${bufferInfo.presentationTimeUs}, flag=${bufferInfo.flags})"
    }
}
