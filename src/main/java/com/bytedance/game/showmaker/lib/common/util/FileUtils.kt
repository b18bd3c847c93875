package com.bytedance.game.showmaker.lib.common.util

import java.io.File

/** File helpers for downloads and the record folders. */
object FileUtils {
    /** Deletes the file or folder at [path] with all it holds; false if something stayed. */
    @JvmStatic
    fun deleteRecursively(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        return !file.exists() || file.deleteRecursively()
    }

    /** A new empty file beside [targetPath] to write into before [renameToTarget]. */
    @JvmStatic
    fun createTempFile(targetPath: String): File {
        val target = File(targetPath)
        val dir = target.absoluteFile.parentFile
        dir?.mkdirs()
        return File.createTempFile(target.name + ".", ".tmp", dir)
    }

    /** Moves [tempPath] to [targetPath], replacing what is there. */
    @JvmStatic
    fun renameToTarget(tempPath: String, targetPath: String) {
        val target = File(targetPath)
        if (target.exists() && !target.delete() || !File(tempPath).renameTo(target)) {
            throw java.io.IOException("rename $tempPath to $targetPath failed")
        }
    }
}
