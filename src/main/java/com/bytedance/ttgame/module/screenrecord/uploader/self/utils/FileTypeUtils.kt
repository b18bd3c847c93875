package com.bytedance.ttgame.module.screenrecord.uploader.self.utils

import java.io.File
import java.io.FileInputStream

/** Tells a file's container from its first bytes. */
object FileTypeUtils {

    private fun head(file: File, count: Int): ByteArray {
        if (!file.isFile) return ByteArray(0)
        FileInputStream(file).use {
            val bytes = ByteArray(count)
            val read = it.read(bytes)
            return if (read <= 0) ByteArray(0) else bytes.copyOf(read)
        }
    }

    /** An ISO base media file: its first box is "ftyp" (bytes 4..7). */
    fun isMP4(file: File): Boolean {
        val h = head(file, 8)
        return h.size == 8 && String(h, 4, 4, Charsets.ISO_8859_1) == "ftyp"
    }

    /** A Matroska file starts with the EBML magic 1A 45 DF A3. */
    fun isMKV(file: File): Boolean {
        val h = head(file, 4)
        return h.size == 4 && h[0] == 0x1A.toByte() && h[1] == 0x45.toByte() &&
            h[2] == 0xDF.toByte() && h[3] == 0xA3.toByte()
    }
}
