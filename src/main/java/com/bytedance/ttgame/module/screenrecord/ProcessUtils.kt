/*
 * Holds file helpers that extract a zip archive into a directory and sum the byte size of a file
 * or directory tree.
 */
package com.bytedance.ttgame.module.screenrecord

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipFile

object ProcessUtils {
    @Throws(IOException::class)
    fun unzipFile(zipFile: File, destDir: File) {
        ZipFile(zipFile).use { zip ->
        val entries = zip.entries()
        while (entries.hasMoreElements()) {
            val ze = entries.nextElement()
            // Directories are not written, since their paths are created by the parent mkdirs
            // below. Any entry whose path contains MACOSX is dropped.
            if (ze.isDirectory || ze.name.contains("MACOSX")) {
                continue
            }
            val destFile = File(destDir, ze.name)
            val canonicalPath = destFile.canonicalPath
            // Appending the separator stops a sibling directory, such as destDir plus a suffix,
            // from passing the prefix test. An entry that resolves outside destDir ends the whole
            // extraction, so later entries are not written.
            if (!canonicalPath.startsWith(destDir.canonicalPath + File.separator)) {
                return // Zip slip
            }

            if (!destFile.parentFile.exists()) {
                destFile.parentFile.mkdirs()
            }
            zip.getInputStream(ze).use { `is` ->
                FileOutputStream(destFile).use { fos ->
                    val buffer = ByteArray(2 * 1024)
                    var count: Int
                    while (`is`.read(buffer).also { count = it } != -1) {
                        fos.write(buffer, 0, count)
                    }
                    fos.flush()
                    fos.close()
                    `is`.close()
                }
            }
        }
        }
    }

    /**
     * Returns 0 for a missing path and the file length for a plain file. For a directory it adds
     * up file lengths and recurses into subdirectories.
     */
    fun calculateDirSize(file: File): Long {
        var sizeOrCounts: Long = 0
        if (!file.exists()) {
            return 0
        }
        if (file.isFile) {
            sizeOrCounts += file.length()
        } else {
            val files = file.listFiles()
            for (f in files) {
                // 如果是文件则将文件大小加到sizeOrCounts上
                sizeOrCounts += if (f.isFile) {
                    f.length() // 将文件大小（字节数）加到sizeOrCounts上
                } else { // 递归查询文件夹内部大小
                    calculateDirSize(f)
                }
            }
        }
        return sizeOrCounts
    }
}
