/*
 * Null or empty paths and missing, unreadable, non-file or zero-length files all give false.
 */
package com.bytedance.game.geditor.util

import java.io.File

object FileUtil {
    /**
     * True for a readable, non-empty file.
     */
    fun isUsable(path: String?): Boolean {
        if (path.isNullOrEmpty()) {
            return false
        }
        val file = File(path)
        return file.isFile && file.canRead() && file.length() > 0
    }
}
