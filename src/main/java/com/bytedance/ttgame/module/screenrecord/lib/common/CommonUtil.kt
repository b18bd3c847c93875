/*
 * Holds shared helpers for the screen-record module: status codes, one named background thread,
 * recursive directory deletion and two debug channels. debugLog writes to logcat only while
 * ReplayManager.debug is set, while debugMonitor always builds category, metrics and extra JSON
 * objects and routes them through ReplayManager.monitorEvent.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common

import android.util.Log
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

object CommonUtil {

    const val STATUS_SUCC = 0
    const val STATUS_FAIL = 1
    const val STATUS_BEGIN = -1

    const val MONITOR_DEBUG_SERVICE_NAME = "screenrecord-debug"

    /**
     * Single-threaded, so queued tasks run one at a time, in the order they were submitted.
     */
    val netWorker: ExecutorService = Executors.newSingleThreadExecutor({  runnable ->
            Thread(null, runnable, "video-downloader")
    })

    /**
     * Deletes the files, recurses into subdirectories, and removes the directory itself last,
     * because a non-empty directory cannot be deleted; a missing path or a plain file is left
     * alone.
     */
    fun removeDir(dir: String) {
        val file = File(dir)
        if (file.exists()) {
            if (file.isDirectory) {
                for (subFile in file.listFiles()!!) {
                    if (subFile.isDirectory) {
                        removeDir(subFile.absolutePath)
                    } else {
                        subFile.delete()
                    }
                }
                file.delete()
            }
        }
    }

    fun debugLog(msg: String, e: Throwable? = null) {
        if (!ReplayManager.debug) return
        if (e == null) {
            Log.w(MONITOR_DEBUG_SERVICE_NAME, msg)
        } else {
            Log.e(MONITOR_DEBUG_SERVICE_NAME, msg, e)
        }
    }

    fun debugMonitor(event: String, status: Any, reason: String? = null, extra: String? = null, reasonCode: Int = 0, typeCode: Int? = null) {
        val category = JSONObject()
        category.put(event, status)
        category.put("error_code", reasonCode)
        if (typeCode != null) {
            category.put("type_code", typeCode)
        }

        val metrics = JSONObject()
        if (reason != null) {
            metrics.put("reason", reason)
        }
        if (extra != null) {
            metrics.put("extra", extra)
        }

        val logExtra = JSONObject()
        logExtra.put("reason_code", reasonCode)

        ReplayManager.monitorEvent(MONITOR_DEBUG_SERVICE_NAME, category, logExtra, metrics)
    }
}
