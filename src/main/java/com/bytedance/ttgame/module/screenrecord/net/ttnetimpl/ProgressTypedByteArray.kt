/*
 * Builds a request body from an in-memory byte array. It writes the array in 8 KiB chunks and
 * reports the fraction written to a progress listener after each chunk.
 */
package com.bytedance.ttgame.module.screenrecord.net.ttnetimpl

import com.bytedance.retrofit2.mime.TypedByteArray
import com.bytedance.ttgame.module.screenrecord.lib.common.INetClient

import java.io.OutputStream
import kotlin.math.min

class ProgressTypedByteArray(mimeType: String, bytes: ByteArray, private val progressListener : INetClient.ProgressListener, vararg fakeFileNames: String) : TypedByteArray(mimeType, bytes, *fakeFileNames) {
    override fun writeTo(stream : OutputStream?) {
        var i = 0
        while (i < length()) {
            val end = min(length().toInt(), i + 8 * 1024)
            stream?.write(bytes, i, end - i)
            // For 20000 bytes, the chunks end at 8192, 16384 and 20000, reporting about 0.41, 0.82
            // and 1.0. An empty array reports nothing.
            progressListener.onProgress(end * 1.0f / length())
            i = end
        }
    }
}
