/*
 * Sends one byte range of a file as a multipart body and reports progress as it writes. writeTo
 * seeks to the part's offset and copies at most size bytes in 8192-byte chunks.
 */
package com.bytedance.game.showmaker.impl.core.ttnet

import com.bytedance.game.showmaker.api.core.lib.IMakerNet
import com.bytedance.retrofit2.mime.TypedFile

import java.io.OutputStream
import java.io.RandomAccessFile

import kotlin.math.min

class RandomAccessFileBody(mediaType : String?, private val part : IMakerNet.RandomAccessFilePart) : TypedFile(mediaType, part.file) {
    private val mimeType: String? = mediaType

    override fun writeTo(out: OutputStream?) {
        val buffer = ByteArray(BUFFER_SIZE.toInt())
        var length = 0L
        var lastCallbackLength = 0L
        // A report fires only after more than 5% of the size has been written since the last one.
        // For a size of 1,000,000 the step is 50,000, so a report comes every seventh chunk, about
        // 17 before the final one.
        val callbackLength = part.size * 0.05f
        RandomAccessFile(part.file, "r").use { raf ->
            raf.seek(part.offset)
            while (length < part.size) {
                val read = raf.read(buffer, 0, min(part.size - length, BUFFER_SIZE).toInt())
                if (-1 == read) {
                    break
                }
                length += read.toLong()
                out?.write(buffer, 0, read)
                if (length - lastCallbackLength > callbackLength) {
                    lastCallbackLength = length
                    part.progressListener?.onProgress(length * 1.0f / part.size)
                }
            }
            // This sends 1.0 to cover the tail that the threshold skipped.
            if (length > lastCallbackLength) {
                part.progressListener?.onProgress(1.0f)
            }
        }
    }

    companion object {
        private const val BUFFER_SIZE = 8192L
    }
}
