/*
 * Creates and tracks the recording directory tree. The root sits under internal files, or under
 * external files in debug mode. post_record sits below the root, with cut and mux below it, and
 * the ve-result and download dirs sit under a DCIM location. initRootDirs builds the tree once,
 * ensureRootDir wipes and recreates the root once per process, and prepareVeResultDir empties the
 * result dir before reuse. Subdirs need MakerGlobals.context, and the DCIM location depends on the
 * is_optimize_create_dcim setting, so settings must be loaded first to take effect.
 */
package com.bytedance.game.showmaker.lib.common

import android.content.Context
import android.os.Environment
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog
import com.bytedance.game.showmaker.lib.common.util.FileUtils
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

object MakerStorageManager {
    /**
     * Each directory field stays null until initialized. mkdirs results are never checked, so a
     * non-null field does not guarantee the directory exists.
     */
    var rootDir: File? = null
    var postRecordDir: File? = null
    var cutDir: File? = null
    var muxDir: File? = null
    var veResultDir: File? = null
    var downloadDir: File? = null

    private const val SCREEN_RECORDS_DIR = "g_screen_records"
    private const val POST_RECORD_DIR = "post_record"
    private const val CUT_DIR = "cut"
    private const val MUX_DIR = "mux"
    private const val VE_RESULT_DIR = "g_ve_result"
    private const val DOWNLOAD_DIR = "g_download"

    @Synchronized
    fun initRootDirs(context: Context) {
        // Only the first call creates the dirs. If an exception occurs after postRecordDir is set, later
        // calls return here without retrying.
        if (postRecordDir != null) {
            return
        }

        try {
            val dir = resolveRootDir(context)

            rootDir = dir
            rootDir?.mkdirs()

            postRecordDir = File(rootDir, POST_RECORD_DIR)
            postRecordDir?.mkdirs()
            cutDir = File(postRecordDir, CUT_DIR)
            cutDir?.mkdirs()
            muxDir = File(postRecordDir, MUX_DIR)
            muxDir?.mkdirs()

            initSubDirs()
        } catch (e: Exception) {
            ShowMakerLog.logDebugThrowable("clear root dir failed", e)
        }
    }

    /**
     * Flipped before any work is done, so a failing ensureRootDir is not retried.
     */
    private val rootDirPrepared = AtomicBoolean(false)

    fun ensureRootDir(context: Context) {
        // This wipes everything under root, including post_record, cut and mux. If it runs after
        // initRootDirs, those subdirs stay deleted, because initRootDirs then returns early.
        if (rootDirPrepared.compareAndSet(false, true)) {
            if (rootDir == null) {
                rootDir = resolveRootDir(context)
            }
            rootDir?.let {
                FileUtils.deleteRecursively(it.absolutePath)
                it.mkdirs()
            }
        }
    }

    @Synchronized
    fun initSubDirs() {
        // Without a global context, veResultDir and downloadDir stay unchanged, possibly null.
        val context = MakerGlobals.context ?: return

        val dcimDir = resolveDcimDir(context)

        veResultDir = File(dcimDir, VE_RESULT_DIR)
        veResultDir?.mkdirs()

        downloadDir = File(dcimDir, DOWNLOAD_DIR)
        downloadDir?.mkdirs()
    }

    @Synchronized
    fun prepareVeResultDir() {
        if (veResultDir == null) {
            initSubDirs()
        }
        veResultDir?.let {
            // Removes earlier results so each run starts from an empty directory.
            FileUtils.deleteRecursively(it.absolutePath)
            it.mkdirs()
        }
    }

    private fun resolveRootDir(context: Context): File? {
        return if (!MakerGlobals.debugMode) {
            File(context.filesDir, SCREEN_RECORDS_DIR)
        } else {
            context.getExternalFilesDir(SCREEN_RECORDS_DIR)
        }
    }

    // falls back to app-private storage when the external DCIM dir is unavailable
    private fun resolveDcimDir(context: Context): File? {
        // With the default value 0, the plain external DCIM dir is used, which may be null.
        return if ((MakerSettingsManager.getSettings().optInt("is_optimize_create_dcim", 0)) != 1) {
            context.getExternalFilesDir(Environment.DIRECTORY_DCIM)
        } else {
            var dcimDir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM)
            val externalFilesDir = context.getExternalFilesDir(null)
            // Fallback order: create DCIM under the external files dir, then use DCIM under
            // internal filesDir.
            if (dcimDir == null) {
                if (externalFilesDir != null) {
                    try {
                        val file = File(externalFilesDir, Environment.DIRECTORY_DCIM)
                        file.mkdirs()
                        if (file.exists()) {
                            dcimDir = file
                        }
                    } catch (e: Throwable) {
                        ShowMakerLog.logDebugThrowable("createDCIMDir failed", e)
                    }
                }
                if (dcimDir == null) {
                    dcimDir = File(context.filesDir, Environment.DIRECTORY_DCIM)
                    dcimDir.mkdirs()
                }
            }
            dcimDir
        }
    }
}
