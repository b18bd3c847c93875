package com.bytedance.ttgame.module.screenrecord

import android.media.MediaMetadataRetriever
import android.util.Log
import com.bytedance.ttgame.module.screenrecord.lib.common.CommonUtil
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Formats milliseconds as H:MM:SS.mmm; for example, 3723456 gives "1:02:03.456".
 */
fun Long.offsetStr():String{
    val sec = this / 1000
    return String.format(
            Locale.US,
            "%d:%02d:%02d.%03d",
            sec/3600,sec%3600/60,sec%60,this%1000
    )
}

/**
 * The module's helpers: the worker executor, trace ids, local video duration, monitor and debug
 * logging, file deletion.
 */
object Util {

    /** Runs the module's blocking file and media work (mux, duration reads) off the main thread. */
    @JvmField
    val worker: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "screenrecord-worker").apply { isDaemon = true }
    }

    /** One id per processing run: app, server, role and device, plus the time it was made. */
    fun getTraceId(serverId: Int, roleId: String?, appId: String?, deviceId: String?): String {
        return "${appId.orEmpty()}_${serverId}_${roleId.orEmpty()}_${deviceId.orEmpty()}_${System.currentTimeMillis()}"
    }

    /** The duration of a local video in ms; a missing or unreadable file throws. */
    fun getLocalVideoDuration(path: String?): Long {
        val file = File(path ?: "")
        if (!file.isFile) {
            throw FileNotFoundException("video not found: $path")
        }
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(file.absolutePath)
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // Without a platform answer (no media framework here), ffprobe's reading is used.
            return duration?.toLong()
                ?: com.bytedance.game.gffmpeg.FFmpegCmd.parseMediaInfo(file.absolutePath, 1)?.let { it.durationUs / 1000 }
                ?: throw IOException("no duration in $path")
        } finally {
            retriever.release()
        }
    }

    /** Sends an event with its status (category) and values (metric). */
    fun monitor(event: String, status: Int, params: Map<String, Any>?) {
        val category = JSONObject().put("status", status)
        val metric = JSONObject()
        params?.forEach { (key, value) -> metric.put(key, value) }
        ReplayManager.monitorEvent(event, category, metric, null)
    }

    /** Deletes a file if it is there; a failure is only logged. */
    fun saveDeleteFile(file: File?) {
        try {
            if (file != null && file.exists()) {
                file.delete()
            }
        } catch (e: Throwable) {
            errorLog("delete ${file?.absolutePath} failed", e)
        }
    }

    fun removeDir(dir: String) {
        CommonUtil.removeDir(dir)
    }

    fun errorLog(msg: String, e: Throwable? = null) {
        Log.e(Data.MONITOR_DEBUG_SERVICE_NAME, msg, e)
    }

    fun logError(e: Throwable) {
        Log.e(Data.MONITOR_DEBUG_SERVICE_NAME, e.message, e)
    }

    fun logDebug(msg: String) {
        CommonUtil.debugLog(msg)
    }

    fun d(msg: String) {
        CommonUtil.debugLog(msg)
    }

    fun e(e: Throwable) {
        CommonUtil.debugLog(e.message ?: e.toString(), e)
    }

    fun debugWarning(msg: String) {
        CommonUtil.debugLog(msg)
    }

    /** Seconds with three decimals, as FFmpeg takes them: 1.5 gives "1.500". */
    fun formatFloatTime(time: Number): String {
        return String.format(Locale.US, "%.3f", time.toDouble())
    }

    fun throwableToMsg(t: Throwable?): String {
        if (t == null) return ""
        val cause = t.cause
        return if (cause == null) t.toString() else "$t, cause: $cause"
    }

    /**
     * A debug event of the module: baseType is the event, type its status (-1 begin, 0 success,
     * 1 failure). Events the settings' filter rejects are only logged.
     */
    fun debugMonitor(
        baseType: String,
        type: Int,
        description: String? = null,
        params: String? = null,
        reasonCode: Int = 0,
        extra: String? = null,
        durationMs: String? = null,
        eventGetStatus: Int = 0,
        errorCode: Int = 0,
        errorReason: Int = 0,
        code: Int = 0,
        duration: Long = 0,
    ) {
        val reason = when {
            reasonCode != 0 -> reasonCode
            errorCode != 0 -> errorCode
            errorReason != 0 -> errorReason
            else -> code
        }
        val filter = SlardarEventReducer.getEventFilter(Data.MONITOR_DEBUG_SERVICE_NAME, baseType)
        if (!filter.shouldReport(type, reason, eventGetStatus)) {
            CommonUtil.debugLog("not allow to report $baseType")
            return
        }
        val extras = listOfNotNull(
            extra,
            params,
            durationMs,
            if (duration > 0) "duration: $duration" else null
        ).joinToString(", ").ifEmpty { null }
        CommonUtil.debugMonitor(
            baseType, type, description, extras, reason,
            if (eventGetStatus != 0) eventGetStatus else null
        )
    }

    /**
     * A processing stage of a task: event and its status, the process type, result code, pause and
     * retry counts, the task and the stage's further values in the order the caller gives them.
     */
    fun debugProcessMonitor(
        event: String,
        status: Int,
        processType: Int,
        resultCode: Number,
        pauseTimes: Int,
        retryTimes: Int,
        taskId: String?,
        vararg values: Any?,
    ) {
        val filter = SlardarEventReducer.getEventFilter(Data.MONITOR_GSDK_REPLAY_PROCESS_INFO_NAME, event)
        if (!filter.shouldReport(status, resultCode.toInt(), 0)) {
            CommonUtil.debugLog("not allow to report $event")
            return
        }
        val tags = JSONObject()
            .put("event_name", event)
            .put("status", status)
            .put("process_type", processType)
            .put("result_code", resultCode)
        val metrics = JSONObject()
            .put("pause_times", pauseTimes)
            .put("retry_times", retryTimes)
        val extras = JSONObject().put("task_id", taskId.orEmpty())
        values.forEachIndexed { index, value ->
            if (value != null) extras.put("value_$index", value)
        }
        ReplayManager.monitorEvent(Data.MONITOR_GSDK_REPLAY_PROCESS_INFO_NAME, tags, metrics, extras)
        CommonUtil.debugLog("debugProcessMonitor() event = $event, status = $status, resultCode = $resultCode, taskId = $taskId, values = ${values.toList()}")
    }

    /** An upload's rate: the uploader version, whether speed was limited, the round and the values. */
    fun debugRateMonitor(version: Any?, limited: Int, roundId: String?, vararg values: Any?) {
        val tags = JSONObject().put("version", version).put("limited", limited)
        val metrics = JSONObject()
        values.forEachIndexed { index, value ->
            if (value != null) metrics.put("value_$index", value)
        }
        ReplayManager.monitorEvent(Data.MONITOR_GSDK_REPLAY_RATE_NAME, tags, metrics, JSONObject().put("round_id", roundId.orEmpty()))
    }
}
