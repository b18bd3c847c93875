/*
 * Owns one scratch directory under the app's external files area. initialize wipes and recreates
 * it once per process, and after that createFile makes fresh empty files in it and deleteFile
 * removes files by path.
 */
package com.bytedance.game.geditor.util

import android.content.Context
import java.io.File

object EditorCacheDir {

    private const val DIR_NAME = "g_media_editor"

    private var rootDir: File? = null

    @Synchronized
    fun initialize(context: Context) {
        // Later calls return at once, so the wipe happens only on the first initialize. The !!
        // throws if no external directory is returned.
        if (rootDir != null) {
            return
        }
        val externalFilesDir = context.getExternalFilesDir(DIR_NAME)!!
        rootDir = externalFilesDir
        clearDirectory(externalFilesDir)
        deleteDirectory(rootDir!!.absolutePath)
        rootDir!!.mkdirs()
    }

    fun createFile(fileName: String): File {
        val file = File(rootDir, fileName)
        // Deleting first means an existing file of that name is replaced by a new empty one.
        // initialize must have run first so that rootDir is set.
        file.delete()
        file.createNewFile()
        return file
    }

    fun deleteFile(filePath: String) {
        try {
            File(filePath).delete()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private fun clearDirectory(dir: File?) {
        dir?.listFiles()?.let {
            for (file in it) {
                if (file.isFile) {
                    file.delete()
                } else {
                    deleteDirectory(file.absolutePath)
                }
            }
        }
        dir?.mkdirs()
    }

    private fun deleteDirectory(path: String) {
        val dir = File(path)
        if (dir.exists() && dir.isDirectory) {
            val subs = dir.listFiles()
            for (i in subs.indices) {
                if (subs[i].isDirectory) {
                    deleteDirectory(subs[i].absolutePath)
                } else {
                    subs[i].delete()
                }
            }
            dir.delete()
        }
    }
}
