/*
 * Serves a local DataSource to another process through the IInterprocessDataSource binder stub,
 * returning each read in one reused ParcelableBytes buffer.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.main

import com.bytedance.gmvideoplayer.player.base.api.DataSource
import com.bytedance.gmvideoplayer.player.multiprocess.IInterprocessDataSource
import com.bytedance.gmvideoplayer.player.multiprocess.ParcelableBytes

class InterprocessDataSourceImpl(private val source: DataSource) : IInterprocessDataSource.Stub() {

    private var wrapper: ParcelableBytes? = null

    override fun getSize(): Long {
        return source.size
    }

    override fun readAt(position: Long, offset: Int, length: Int): ParcelableBytes {
        // Reuse the cached buffer when it is large enough for this read
        var ret = if (wrapper != null && wrapper!!.bytes.size >= length) wrapper else null
        if (ret == null) {
            // The buffer is allocated at exactly length, so a later larger read replaces it while
            // smaller reads reuse it.
            wrapper = ParcelableBytes(length)
            ret = wrapper
        }

        // size is set to the number of bytes actually read, so only those bytes are written to the
        // parcel.
        ret!!.size = source.read(position, ret.bytes, 0, length)
        return ret
    }

    override fun close() {
        source.close()
    }
}
