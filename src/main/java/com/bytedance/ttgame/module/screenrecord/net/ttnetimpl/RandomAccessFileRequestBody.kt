/*
 * Builds a multipart body that uploads only the slice of a file set by the part's offset and size.
 * It reads the slice in 8 KiB blocks through RandomAccessFile and reports the fraction of the
 * slice sent after each block.
 */
package com.bytedance.ttgame.module.screenrecord.net.ttnetimpl

import com.bytedance.retrofit2.mime.TypedFile
import com.bytedance.ttgame.module.screenrecord.lib.common.INetClient

import java.io.File
import java.io.OutputStream
import java.io.RandomAccessFile
import kotlin.math.min

class RandomAccessFileRequestBody(
        mimeType : String,
        private val part: INetClient.RandomAccessFilePart
) : TypedFile(mimeType, File(part.filePath)) {

    companion object {
        private const val BUFFER_SIZE = 8 * 1024L
    }

    override fun writeTo(stream: OutputStream?) {
        val byteArray = ByteArray(BUFFER_SIZE.toInt())
        RandomAccessFile(part.filePath, "r").use {
            it.seek(part.offset)
            var total = 0L
            var count = 0
            // Each read is capped at the bytes still left, so a size of 10000 reads 8192 bytes and
            // then 1808. A read that returns -1 at end of file ends the loop early.
            while (total < part.size && it.read(byteArray, 0, min(part.size - total, BUFFER_SIZE).toInt()).also { value -> count = value } >= 0) {
                total += count.toLong()
                stream?.write(byteArray, 0, count)
                part.progressListener?.onProgress(total * 1.0f / part.size)
            }
        }
    }
}
