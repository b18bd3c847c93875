/*
 * Serves a fixed-length native buffer as a DataSource by clamping each read to the bytes left and
 * handing the copy to NativeByteArray.
 */
package com.bytedance.gmvideoplayer.core.bridge

import com.bytedance.gmvideoplayer.player.base.api.DataSource

/**
 * A bridge [DataSource] which forwards every read request to a native DataSource.
 */
class BridgeDataSource(ptr: Long, private val length: Int) : DataSource {

    private val byteArray = NativeByteArray(ptr, length)

    override fun read(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        // Clamps reads that run past the end. For example, with length 100, position 90 and size
        // 20, only 10 bytes are read and 10 is returned.
        val readSize = if (position + size > length) {
            (length - position).toInt()
        } else {
            size
        }
        byteArray.read(buffer, position, offset, readSize)
        return readSize
    }

    override fun getSize(): Long {
        return length.toLong()
    }

    override fun close() {

    }
}
