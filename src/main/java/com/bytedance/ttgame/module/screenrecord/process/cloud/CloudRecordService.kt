/*
 * Runs cloud highlight recording: generateHighlightTask reserves a task id for a config,
 * existHighlightCloudVideo and startHighlightTask send requests built from that config, and the
 * start response's alias id is then polled by RequestResultTask until the server reports each
 * video finished or failed. Every request runs on CommonUtil.netWorker, and every caller callback
 * is posted to mMainHandler, so results arrive on the main thread after the method has returned.
 * The alias ids and callbacks of running tasks live in CloudRecordManager and PendingManager,
 * which is how resume and fetchCloudPendingHighlightVideos reach tasks started earlier. pause
 * cancels the shared Timer and resume builds a new one, and most scheduling checks the pause state
 * under the service's monitor. All interface methods except setTokenInvalidCallback are bracketed
 * by moduleApiMonitor.onApiEnter and onApiExit, and a mapped server error of -122004 also goes to
 * the token-invalid callback.
 */
package com.bytedance.ttgame.module.screenrecord.process.cloud

import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log

import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.screenrecord.api.TokenInvalidCallback
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudBattleHighlightStatusCallback
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudRecordError
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudRecordResult
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.DeleteCloudVideoCallback
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.GMReplayHighLightCloudConfig
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.HighlightCloudVideoExistListener
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService
import com.bytedance.ttgame.module.screenrecord.lib.common.CommonUtil
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

/**
 * These three values are passed to every onApiEnter and onApiExit call, together with the method
 * name, parameter type names and return type name of the method being reported.
 */
private const val MONITOR_MODULE = "screenrecord:impl:cloud"
private const val MONITOR_API_CLASS = "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService"
private const val MONITOR_IMPL_CLASS = "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService"

/**
 * Holds the pending-task config, the poll timer and the start times shared by the public methods
 * and the inner polling task.
 */
class CloudRecordService : ICloudRecordService {

    /**
     * Set only through setTokenInvalidCallback and may stay null, so every call uses a safe call;
     * it is invoked on the main thread after the caller's own result callback.
     */
    private var tokenInvalidCallback: TokenInvalidCallback? = null
    /**
     * Every caller-facing callback is posted here, so callbacks run on the main looper rather than
     * on the network worker or timer thread.
     */
    private val mMainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * A var because pause cancels it, and a cancelled java.util.Timer throws IllegalStateException
     * on schedule; resume therefore swaps in a new instance. startHighlightTask,
     * fetchCloudRecordWithAliasIds and the polling task check the pause state and schedule inside
     * synchronized blocks on this service, the same monitor pause and resume hold.
     */
    private var timer: Timer = Timer()
    /**
     * Maps a task id to the config given to generateHighlightTask; a null config is stored too, so
     * the key alone reserves the id, and later lookups then send only the common params.
     */
    private val configMap = hashMapOf<String, GMReplayHighLightCloudConfig?>()
    /**
     * Task id to the wall-clock millis at which startHighlightTask scheduled the first poll; a
     * task with no entry reports a duration of 0 to the monitor.
     */
    private val taskStartTime = hashMapOf<String, Long>()

    /**
     * Fans one progress update out to a single callback, a map of callbacks keyed by alias id, or
     * both.
     */
    class WrapperProgressCallback(
        private val progressCallback: ICloudProgressable? = null,
        private val aliasIdProgressCallbackMap: HashMap<String, ICloudProgressable>? = null
    ) {
        // Used for a single caller's callback, as in startHighlightTask.
        constructor(progressable: ICloudProgressable?) : this(progressable, null)

        // Used with PendingManager's progress map, so callbacks registered by earlier calls are
        // reached as well.
        constructor(map: HashMap<String, ICloudProgressable>?) : this(null, map)

        // The single callback gets every update; with no alias id each distinct map value gets it
        // once, otherwise only the alias's own entry does. Example: map {a->p1, b->p1, c->p2}: a
        // null alias id calls p1 and p2 once each because toSet drops the repeat, while alias "b"
        // calls only p1.
        fun onProgress(taskId: String, progress: Float, aliasId: String? = null) {
            progressCallback?.onProgress(taskId, progress)
            if (aliasId == null) {
                aliasIdProgressCallbackMap?.values?.toSet()?.forEach {
                    it?.onProgress(taskId, progress)
                }
            } else {
                aliasIdProgressCallbackMap?.get(aliasId)?.onProgress(taskId, progress)
            }
        }

        // Drops the entry for a finished alias so later updates carrying that alias reach nobody;
        // the single callback is unaffected.
        fun removeCallback(removeAliasId: String) {
            aliasIdProgressCallbackMap?.remove(removeAliasId)
        }
    }

    /**
     * Same routing as WrapperProgressCallback, for final results and errors.
     */
    class WrapperResultCallback (
        private val resultCallback: CloudVideoResultCallback? = null,
        private val aliasIdResultCallbackMap: HashMap<String, CloudVideoResultCallback>? = null
    ) {

        constructor(callback: CloudVideoResultCallback?) : this(callback, null)

        constructor(map: HashMap<String, CloudVideoResultCallback>?) : this(null, map)

        /**
         * Error reports made without an alias id, such as a failed poll, reach the single callback
         * and every distinct callback in the map; per-video results reach only the callback
         * registered for that alias.
         */
        fun onResult(errorCode: CloudRecordError, taskId: String, videos: List<CloudRecordResult>, aliasId: String? = null) {
            resultCallback?.onResult(errorCode, taskId, videos)
            if (aliasId == null) {
                aliasIdResultCallbackMap?.values?.toSet()?.forEach {
                    it?.onResult(errorCode, taskId, videos)
                }
            } else {
                aliasIdResultCallbackMap?.get(aliasId)?.onResult(errorCode, taskId, videos)
            }
        }

        /**
         * Called once a video has finished or failed, so that alias gets no further results.
         */
        fun removeCallback(removeAliasId: String) {
            aliasIdResultCallbackMap?.remove(removeAliasId)
        }

    }

    /**
     * Public methods call onApiEnter first and onApiExit before every return, including early
     * ones, with identical argument strings.
     */
    val moduleApiMonitor = ModuleApiMonitor()

    /**
     * Stores the role id and server id on CloudRecordManager; nothing here checks that init ran
     * before a request.
     */
    override fun init(roleId: String, serId: Int) {
        moduleApiMonitor.onApiEnter(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "init",
            arrayOf("java.lang.String", "int"), "void"
        )
        CloudRecordManager.setRolId(roleId)
        CloudRecordManager.setSerId(serId)
        moduleApiMonitor.onApiExit(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "init",
            arrayOf("java.lang.String", "int"), "void"
        )
    }

    /**
     * Returns the decimal string of the current epoch millis, bumped until unused, and stores the
     * config under it.
     */
    override fun generateHighlightTask(config: GMReplayHighLightCloudConfig?): String {
        moduleApiMonitor.onApiEnter(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "generateHighlightTask",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.cloudrecord.GMReplayHighLightCloudConfig"),
            "java.lang.String"
        )
        // Example: if "1000" is already a key, the loop tries "1001", then "1002", until it finds
        // a free one.
        var taskId = System.currentTimeMillis().toString()
        // An id already handed out in the same millisecond moves on by one.
        while (configMap.containsKey(taskId)) taskId = (taskId.toLong() + 1).toString()
        // Must happen before returning, because existHighlightCloudVideo and startHighlightTask
        // look the config up by this id.
        configMap[taskId] = config
        moduleApiMonitor.onApiExit(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "generateHighlightTask",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.cloudrecord.GMReplayHighLightCloudConfig"),
            "java.lang.String"
        )
        return taskId
    }

    /**
     * Asks cloud_cut whether a highlight exists for the task's config and writes the returned
     * record_extra back into that config, which startHighlightTask later sends; calling this
     * before start is what fills that field.
     */
    override fun existHighlightCloudVideo(
        taskId: String,
        listener: HighlightCloudVideoExistListener
    ) {
        moduleApiMonitor.onApiEnter(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "existHighlightCloudVideo",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.HighlightCloudVideoExistListener"
            ), "void"
        )
        // Common params go in first, so the config fields below overwrite any key they share.
        val map = hashMapOf<String, Any?>()
        CloudRecordManager.setRequestCommonParams(map)
        val config: GMReplayHighLightCloudConfig? = configMap[taskId]
        // An unknown task id gives a null config, and the request then carries only the common
        // params.
        config?.apply {
            map["battle_id"] = battleId
            map["cp_json"] = cpJson
            map["game_version"] = gameVersion
            map["extra_info"] = extraInfo
        }
        // The request runs on the worker; this method returns at once and the listener fires later
        // on the main thread.
        CommonUtil.netWorker.execute {
            try {
                // A missing client or null body falls back to getDefaultData, so JSON parsing
                // always gets a string; a parse failure is handled by the catch below.
                val s = ReplayManager.sNetClient?.post("${ReplayManager.innerConfig?.host}gsdk/video_record/cloud_cut", null, CloudRecordManager.toParams(map), null)?.data
                    ?: CloudRecordManager.getDefaultData()
                // The body is parsed here for data and again below for code, message and log_id.
                val data: JSONObject? = JSONObject(s).optJSONObject("data")
                // optString gives an empty string for a missing key, so this is null only when
                // data itself is absent; with data present but no record_extra the config's value
                // is overwritten with an empty string.
                val recordExtra = data?.optString("record_extra")
                if (recordExtra != null) {
                    // The config object in configMap is changed here on the worker thread.
                    config?.apply {
                        this.recordExtra = recordExtra
                    }
                }

                val jsonObject = JSONObject(s)
                val code = jsonObject.optInt("code")
                val message = jsonObject.optString("message")
                val logId = jsonObject.optString("log_id")
                // Everything after parsing is reported from the main thread.
                mMainHandler.post {
                    // Only an is_match of exactly 1 counts; a missing data object or key gives
                    // false.
                    val isMatch = data?.optInt("is_match") == 1
                    CloudRecordManager.debugCloudExistMonitor(
                        isMatch, 0,
                        "code: $code, message: $message, isMatch: $isMatch, logId: $logId"
                    )
                    listener.onResult(
                        isMatch,
                        data?.optString("video_name"),
                        recordExtra
                    )
                    // Checked after the listener, so the caller sees the result before the
                    // token-invalid notice.
                    if (CloudRecordErrorCode.getGSDkError(code) == -122004) {
                        tokenInvalidCallback?.onInvalid(-122004, message + "," + "logId: $logId")
                    }
                }
            } catch (e: Exception) {
                // The failure is reported to the monitor on the worker thread, while the listener
                // gets false with empty name and extra on the main thread.
                e.printStackTrace()
                CloudRecordManager.debugCloudExistMonitor(
                    false, -122002,
                    "client request error: ${e.message}"
                )
                mMainHandler.post {
                    listener.onResult(false, "", "")
                }
            }
        }
        moduleApiMonitor.onApiExit(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "existHighlightCloudVideo",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.HighlightCloudVideoExistListener"
            ), "void"
        )
    }

    /**
     * Submits the task to cloud_record, records the returned alias id, registers the callbacks as
     * pending and schedules the first status poll unless paused.
     */
    override fun startHighlightTask(
        taskId: String,
        progressCallback: ICloudProgressable?,
        resultCallback: CloudVideoResultCallback?
    ) {
        moduleApiMonitor.onApiEnter(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "startHighlightTask",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"
            ), "void"
        )
        // The body is the common params plus the config's fields, including the record_extra
        // stored by existHighlightCloudVideo.
        val map = hashMapOf<String, Any?>()
        CloudRecordManager.setRequestCommonParams(map)
        val config: GMReplayHighLightCloudConfig? = configMap[taskId]
        config?.apply {
            map["battle_id"] = battleId
            map["record_extra"] = recordExtra
            map["game_version"] = gameVersion
            map["extra_info"] = extraInfo
        }
        CommonUtil.netWorker.execute {
            try {
                val s = ReplayManager.sNetClient?.post("${ReplayManager.innerConfig?.host}gsdk/video_record/cloud_record", null, CloudRecordManager.toParams(map), null)?.data
                    ?: CloudRecordManager.getDefaultData()
                val jsonObject = JSONObject(s)
                val code = jsonObject.optInt("code")
                val message = jsonObject.optString("message")
                val logId = jsonObject.optString("log_id")
                val data = jsonObject.optJSONObject("data")
                // This first monitor entry logs the raw server code, whether it signals success or
                // not.
                CloudRecordManager.debugProcessMonitor(
                    "cloud_process",
                    0, code, 0, "/cloud_record logId: $logId"
                )
                // A non-zero code or missing data ends the task here: the result callback gets the
                // mapped code and an empty list, and no polling is scheduled.
                if (code != 0 || data == null) {
                    CloudRecordManager.debugProcessMonitor(
                        "cloud_process",
                        2,
                        -1,
                        0,
                        "/cloud_record response error :$logId"
                    )
                    mMainHandler.post {
                        resultCallback?.onResult(CloudRecordError(CloudRecordErrorCode.getGSDkError(code), message + ",logId: $logId"), taskId, emptyList())
                        if (CloudRecordErrorCode.getGSDkError(code) == -122004) {
                            tokenInvalidCallback?.onInvalid(
                                -122004,
                                "$message,logId: $logId"
                            )
                        }
                    }
                    return@execute
                }

                // optString gives an empty string when alias_id is absent, which the next check
                // treats like an empty value.
                val aliasId = data.optString("alias_id")
                if (aliasId.isNullOrEmpty()) {
                    CloudRecordManager.debugProcessMonitor(
                        "cloud_process",
                        2,
                        -1,
                        0,
                        "/cloud_record response aliasId is empty ! logId: $logId"
                    )
                    // Reported with -122003 and the task id; nothing is stored or polled.
                    mMainHandler.post {
                        resultCallback?.onResult(CloudRecordError(-122003, "/cloud_record response aliasId is empty !,logId: $logId"), taskId, emptyList())
                    }
                    return@execute
                }
                // Hands the task id and alias id to CloudRecordManager.putString before any poll
                // runs.
                CloudRecordManager.putString(taskId, aliasId)
                // A 0.0 progress tells the caller the task was accepted before the first real poll
                // result.
                mMainHandler.post {
                    progressCallback?.onProgress(taskId, 0.0f)
                }
                // The server value is in seconds; optLong gives 0 when it is absent, so the first
                // poll then runs at once. Example: 10 becomes 10000 ms; -1 is negative and becomes
                // 300000 ms.
                var recommendNextTime = data.optLong("recommend_next_time") * 1000
                if (recommendNextTime < 0) {
                    recommendNextTime = (300 * 1000).toLong()
                }
                // Registers the callbacks under the alias id in PendingManager, so resume and
                // fetchCloudPendingHighlightVideos can poll this alias again.
                PendingManager.addPending(aliasId, progressCallback, resultCallback)

                // Holding the service monitor keeps pause from cancelling the timer between the
                // paused check and schedule. When paused, no poll and no start time are recorded
                // here, and resume later polls the alias from PendingManager.
                synchronized(this) {
                    if (!PendingManager.isPaused()) {
                        taskStartTime[taskId] = System.currentTimeMillis()
                        // These wrappers hold only this call's two callbacks, not the pending
                        // maps.
                        timer.schedule(
                            RequestResultTask(
                                aliasId,
                                WrapperProgressCallback(progressCallback),
                                WrapperResultCallback(resultCallback),
                            ),
                            recommendNextTime
                        )
                    }
                }
            } catch (e: java.lang.Exception) {
                // Any failure in the request or parsing is reported as -122002 with the task id
                // and an empty list.
                e.printStackTrace()
                CloudRecordManager.debugProcessMonitor(
                    "cloud_process",
                    0,
                    -122002,
                    0,
                    "client request error: ${e.message}"
                )
                mMainHandler.post {
                    resultCallback?.onResult(CloudRecordError(-122002, "startHighlightTask error: " + e.message), taskId, emptyList())
                }
            }
        }
        moduleApiMonitor.onApiExit(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "startHighlightTask",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"
            ), "void"
        )
    }

    /**
     * Joins the alias ids with commas and posts them to del_cloud_video, reporting the mapped
     * server code to the callback.
     */
    override fun deleteCloudRecordWithAliasIds(
        aliasIds: List<String>?,
        callback: DeleteCloudVideoCallback?
    ) {
        moduleApiMonitor.onApiEnter(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "deleteCloudRecordWithAliasIds",
            arrayOf(
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.DeleteCloudVideoCallback"
            ), "void"
        )
        val map: HashMap<String, Any?> = hashMapOf<String, Any?>()
        // A null or empty list is reported as code 0 at once, on the caller's thread and without a
        // request.
        if (aliasIds == null || aliasIds.isEmpty()) {
            callback?.onResult(CloudRecordError(0, ""))
            moduleApiMonitor.onApiExit(
                MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "deleteCloudRecordWithAliasIds",
                arrayOf(
                    "java.util.List",
                    "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.DeleteCloudVideoCallback"
                ), "void"
            )
            return
        }
        /**
         * A , B , C => aliasIds
         */
        var aliasIdsParam = ""
        // Example: ["x"] gives "x" with no comma, and ["a","b"] gives "a,b".
        for ((pos, aliasId) in aliasIds.withIndex()) {
            aliasIdsParam = aliasIdsParam + aliasId
            if (pos != aliasIds.size - 1) {
                aliasIdsParam += ","
            }
        }

        CloudRecordManager.setRequestCommonParams(map)
        map["alias_ids"] = aliasIdsParam
        CommonUtil.netWorker.execute {
            try {
                val s = ReplayManager.sNetClient?.post("${ReplayManager.innerConfig?.host}gsdk/video_record/del_cloud_video", null, CloudRecordManager.toParams(map), null)?.data
                    ?: CloudRecordManager.getDefaultData()
                val jsonObject = JSONObject(s)
                val code = jsonObject.optInt("code")
                val message = jsonObject.optString("message")
                val logId = jsonObject.optString("log_id")
                // The callback gets the mapped code whether or not it signals success, so a caller
                // must check the code itself.
                mMainHandler.post {
                    callback?.onResult(CloudRecordError(CloudRecordErrorCode.getGSDkError(code), message + ",logId: $logId"))
                    if (CloudRecordErrorCode.getGSDkError(code) == -122004) {
                        tokenInvalidCallback?.onInvalid(
                            -122004,
                            "$message,logId: $logId"
                        )
                    }
                }
            } catch (e: java.lang.Exception) {
                // Failures reach the callback as -122003 with the full stack trace text in the
                // message.
                e.printStackTrace()
                mMainHandler.post {
                    callback?.onResult(CloudRecordError(-122003, "deleteCloudRecordWithAliasIds error: " + Log.getStackTraceString(e)))
                }
            }
        }
        moduleApiMonitor.onApiExit(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "deleteCloudRecordWithAliasIds",
            arrayOf(
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.DeleteCloudVideoCallback"
            ), "void"
        )
    }

    /**
     * Polls cloud_status for the given aliases and reports results to the callback only; no
     * progress callback is attached.
     */
    override fun fetchCloudRecordWithAliasIds(aliasIds: List<String>?, callback: CloudVideoResultCallback?) {
        moduleApiMonitor.onApiEnter(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "fetchCloudRecordWithAliasIds",
            arrayOf(
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"
            ), "void"
        )
        // A null or empty list returns without calling the callback at all.
        if (aliasIds == null || aliasIds.isEmpty()) {
            moduleApiMonitor.onApiExit(
                MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "fetchCloudRecordWithAliasIds",
                arrayOf(
                    "java.util.List",
                    "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"
                ), "void"
            )
            return
        }
        synchronized(this) {
            // While paused the ids are registered as pending, so resume polls them.
            if (PendingManager.isPaused()) {
                // Only the result callback is registered, so resumed polling for these ids reports
                // no progress to this caller.
                aliasIds.forEach { PendingManager.addPendingWhenNonNull(it, null, callback) }
            } else {
                // Not paused: one immediate poll for all ids, joined by toAliasIds. The ids are
                // not added to PendingManager here, and the poll reschedules itself only while
                // some video is still in progress.
                timer.schedule(RequestResultTask(CloudRecordManager.toAliasIds(aliasIds),
                    null
                , WrapperResultCallback(callback)),
                    0
                )
            }
        }
        moduleApiMonitor.onApiExit(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "fetchCloudRecordWithAliasIds",
            arrayOf(
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"
            ), "void"
        )
    }

    /**
     * Re-attaches the given callbacks to every stored alias, polls them all unless paused, and
     * returns CloudRecordManager.getTaskList() on both paths.
     */
    override fun fetchCloudPendingHighlightVideos(
        progressCallback: ICloudProgressable?,
        callback: CloudVideoResultCallback?
    ): List<String> {
        moduleApiMonitor.onApiEnter(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "fetchCloudPendingHighlightVideos",
            arrayOf(
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"
            ), "java.util.List"
        )
        val aliasIdsStr = CloudRecordManager.getAliasIdsString()
        CloudRecordManager.debugCloudCountExistMonitor(CloudRecordManager.getTaskList().size, aliasIdsStr)
        // The same pair of callbacks is registered under every alias, which is why the wrappers'
        // toSet keeps a null-alias report from calling them once per alias.
        CloudRecordManager.getAliasList().forEach {
            PendingManager.addPendingWhenNonNull(it, progressCallback, callback)
        }
        // While paused no poll is scheduled; the aliases were just registered, so resume will poll
        // them.
        if (PendingManager.isPaused()) {
            val taskList = CloudRecordManager.getTaskList()
            moduleApiMonitor.onApiExit(
                MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "fetchCloudPendingHighlightVideos",
                arrayOf(
                    "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable",
                    "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"
                ), "java.util.List"
            )
            return taskList
        }
        if (aliasIdsStr.isNotEmpty()) {
            // The wrappers read PendingManager's maps, so callbacks registered by earlier
            // startHighlightTask calls receive these updates too.
            timer.schedule(RequestResultTask(
                aliasIdsStr,
                WrapperProgressCallback(PendingManager.getPendingProgressMap()),
                WrapperResultCallback(PendingManager.getPendingResultMap())
            ), 0)
        }
        // Read after scheduling; the poll runs on another thread and may remove task ids at any
        // time after this.
        val taskList = CloudRecordManager.getTaskList()
        moduleApiMonitor.onApiExit(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "fetchCloudPendingHighlightVideos",
            arrayOf(
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"
            ), "java.util.List"
        )
        return taskList
    }

    /**
     * Not bracketed by the API monitor, unlike the other interface methods.
     */
    override fun setTokenInvalidCallback(tokenInvalidCallback: TokenInvalidCallback?) {
        this.tokenInvalidCallback = tokenInvalidCallback
    }

    /**
     * Returns true only when this call moves the service from running to paused; cancelling the
     * timer drops scheduled polls, but requests already on the network worker still finish and
     * post their results.
     */
    @Synchronized
    override fun pause(): Boolean {
        moduleApiMonitor.onApiEnter(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "pause",
            arrayOf<String>(), "boolean"
        )
        CloudRecordManager.debugPendingMonitor(CloudRecordManager.OperateStatus.PAUSE, PendingManager.isPaused(), "pending aliasIds: ${PendingManager.getAliasIdList()}")
        if (!PendingManager.isPaused()) {
            PendingManager.pause()
            // A cancelled Timer cannot schedule again, so resume must replace it before any new
            // poll.
            timer.cancel()
            moduleApiMonitor.onApiExit(
                MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "pause",
                arrayOf<String>(), "boolean"
            )
            return true
        }
        moduleApiMonitor.onApiExit(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "pause",
            arrayOf<String>(), "boolean"
        )
        return false
    }

    /**
     * Returns true only when leaving the paused state; it then builds a fresh timer and sends one
     * combined poll for every pending alias.
     */
    @Synchronized

    override fun resume(): Boolean {
        moduleApiMonitor.onApiEnter(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "resume",
            arrayOf<String>(), "boolean"
        )
        CloudRecordManager.debugPendingMonitor(CloudRecordManager.OperateStatus.RESUME, PendingManager.isPaused(), "pending aliasIds: ${PendingManager.getAliasIdList()}")
        if (PendingManager.isPaused()) {
            PendingManager.resume()
            // Must precede the schedule below, since the old timer was cancelled by pause.
            timer = Timer()
            val pendingAliasIdList = PendingManager.getAliasIdList()
            if (pendingAliasIdList.isNotEmpty()) {
                // The map-backed wrappers let each alias's result reach the callback that
                // registered it, while error reports without an alias reach all of them.
                timer.schedule(RequestResultTask(
                    CloudRecordManager.toAliasIds(pendingAliasIdList),
                    WrapperProgressCallback(PendingManager.getPendingProgressMap()),
                    WrapperResultCallback(PendingManager.getPendingResultMap())
                ), 0)
            }
            moduleApiMonitor.onApiExit(
                MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "resume",
                arrayOf<String>(), "boolean"
            )
            return true
        }
        moduleApiMonitor.onApiExit(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "resume",
            arrayOf<String>(), "boolean"
        )
        return false
    }

    /**
     * Inner so it can use the service's timer, handler, start times and token callback. Each run
     * sends one cloud_status request for the comma-joined aliases, and it schedules a successor
     * only while some video is still in progress.
     */
    inner class RequestResultTask(
        private var aliasIds: String,
        private val progressCallback: WrapperProgressCallback?,
        private val resultCallback: WrapperResultCallback?
    ) : TimerTask() {
        /**
         * Runs on the timer thread and only hands the request to the network worker, so the timer
         * thread is not held by network I/O.
         */
        override fun run() {
            val map = hashMapOf<String, Any?>()
            CloudRecordManager.setRequestCommonParams(map)
            map["alias_ids"] = aliasIds
            CommonUtil.netWorker.execute {
                try {
                    val s = ReplayManager.sNetClient?.post("${ReplayManager.innerConfig?.host}gsdk/video_record/cloud_status", null, CloudRecordManager.toParams(map), null)?.data
                        ?: CloudRecordManager.getDefaultData()
                    val removeAliasIdList = arrayListOf<String>()
                    val jsonObject = JSONObject(s)
                    val code = jsonObject.optInt("code")
                    val message = jsonObject.optString("message")
                    val logId = jsonObject.optString("log_id")
                    val data = jsonObject.optJSONObject("data")
                    val jsonList = data?.optJSONArray("video_list")
                    // A non-zero code, a missing video_list or an empty one all count as errors.
                    val error = code != 0 || jsonList == null || jsonList.length() == 0
                    val success = !error
                    CloudRecordManager.debugCloudResponseMonitor(success, aliasIds, logId)
                    // The token check below runs whenever the mapped code is -122004, independent
                    // of the error branch.
                    mMainHandler.post {
                        if (error) {
                            CloudRecordManager.debugProcessMonitor(
                                "cloud_process",
                                2,
                                -1,
                                0,
                                "/cloud_status response data error! $s"
                            )
                            // Error reports carry an empty task id and go to every callback the
                            // wrapper holds.
                            resultCallback?.onResult(CloudRecordError(CloudRecordErrorCode.getGSDkError(code), message + ",logId: $logId"), "", emptyList<CloudRecordResult>())
                        }
                        if (CloudRecordErrorCode.getGSDkError(code) == -122004) {
                            tokenInvalidCallback?.onInvalid(
                                -122004,
                                "$message,logId: $logId"
                            )
                        }
                    }
                    // An error returns without rescheduling, so polling for these aliases stops
                    // until another call starts it.
                    if (error) {
                        return@execute
                    }

                    // Set when any video in this response is still in progress; only that case
                    // keeps polling.
                    var status = false
                    for (i in 0 until jsonList!!.length()) {
                        val video = jsonList.getJSONObject(i)
                        // play_url arrives Base64-encoded and is decoded with flags 0, then read
                        // as UTF-8 into playUrl.
                        val bytes = Base64.decode(video.optString("play_url"), 0)
                        // A missing aid reads as 0 and becomes the string "0".
                        val aid = video.optInt("aid").toString()
                        val vid = video.optString("vid")
                        val playUrl = String(bytes, Charsets.UTF_8)
                        val coverUrl = video.optString("cover_url")
                        val createTime = video.optString("create_time")
                        val battleId = video.optString("battle_id")
                        val size = video.optInt("size")
                        val duration = video.optInt("duration")
                        val md5 = video.optString("md5")
                        val videoName = video.optString("video_name")
                        val aliasId = video.optString("alias_id")
                        val extra = video.optString("extra")
                        val cloudRecordResult = CloudRecordResult(aid, vid, playUrl, coverUrl, createTime, battleId, size, duration, md5, videoName, aliasId, extra)

                        // The task id is looked up from the response's own alias_id, not from the
                        // requested list.
                        val taskId = CloudRecordManager.getTaskId(video.optString("alias_id"))
                        // A missing status reads as -1 and falls to the failure branch.
                        when (video.optInt("status", -1)) {
                            // Still in progress: the integer progress is converted to Float and
                            // routed to this alias's callback.
                            0 -> {
                                status = true
                                mMainHandler.post {
                                    progressCallback?.onProgress(taskId, video.optInt("progress").toFloat(), cloudRecordResult.aliasId)
                                }
                            }
                            // Finished: the result is posted first and the alias's callbacks are
                            // removed right after it, inside the same posted block, so nothing
                            // reaches them after the result.
                            1 -> {
                                mMainHandler.post {
                                    resultCallback?.onResult(CloudRecordError(CloudRecordErrorCode.getGSDkError(code), message + ",logId: $logId"), taskId, listOf(cloudRecordResult), cloudRecordResult.aliasId)
                                    progressCallback?.removeCallback(cloudRecordResult.aliasId)
                                    resultCallback?.removeCallback(cloudRecordResult.aliasId)
                                }
                                // Removed from the next request's list, from pending and from the
                                // task ids, so neither resume nor a later fetch polls it again.
                                removeAliasIdList.add(cloudRecordResult.aliasId)
                                CloudRecordManager.removeTaskId(taskId)
                                PendingManager.removePending(cloudRecordResult.aliasId)
                                val startTime = taskStartTime[taskId]
                                // Example: a start time of 1000 and a current time of 61000 give
                                // 60000 ms; a task with no start time reports 0.
                                val duration = if (startTime == null) 0L else System.currentTimeMillis() - startTime
                                CloudRecordManager.debugProcessMonitor(
                                    "cloud_process",
                                    2,
                                    0,
                                    duration,
                                    "/cloud_status current_aliasId: ${cloudRecordResult.aliasId}, video: ${video}"
                                )
                                CloudRecordManager.debugProcessMonitor(
                                    "cloud_polling",
                                    2,
                                    0,
                                    duration
                                )
                            }
                            else -> {
                                // Any other status is a failure, reported as -122003 with the
                                // video's data, and the alias is cleaned up the same way as a
                                // finished one.
                                PendingManager.removePending(cloudRecordResult.aliasId)
                                removeAliasIdList.add(cloudRecordResult.aliasId)
                                mMainHandler.post {
                                    resultCallback?.onResult(CloudRecordError(-122003, message + ",logId: $logId"), taskId, listOf(cloudRecordResult), cloudRecordResult.aliasId)
                                    progressCallback?.removeCallback(cloudRecordResult.aliasId)
                                    resultCallback?.removeCallback(cloudRecordResult.aliasId)
                                }
                                CloudRecordManager.removeTaskId(taskId)
                                val startTime = taskStartTime[taskId]
                                val duration = if (startTime == null) 0L else System.currentTimeMillis() - startTime
                                CloudRecordManager.debugProcessMonitor(
                                    "cloud_process",
                                    2,
                                    -1,
                                    duration,
                                    "/cloud_status current_aliasId: ${cloudRecordResult.aliasId}, video: ${video}"
                                )
                                CloudRecordManager.debugProcessMonitor(
                                    "cloud_polling",
                                    2,
                                    -1,
                                    duration
                                )
                            }
                        }
                    }

                    // Example: "a,b,c" with b finished becomes "a,c" for the next poll.
                    aliasIds = filterAliasIds(aliasIds, removeAliasIdList)
                    if (status) {
                        // data cannot be null here, since a missing data object took the error
                        // path. Here both 0 and negative values become 300000 ms.
                        var recommendNextTime = data!!.optLong("recommend_next_time") * 1000
                        if (recommendNextTime <= 0) {
                            recommendNextTime = (300 * 1000).toLong()
                        }
                        // Locks the outer service, the same monitor pause and resume hold, not
                        // this task.
                        synchronized(this@CloudRecordService) {
                            if (!PendingManager.isPaused()) {
                                // The successor reuses the same wrappers, so callbacks removed
                                // above stay removed.
                                timer.schedule(RequestResultTask(aliasIds, progressCallback, resultCallback), recommendNextTime)
                            } else {
                                // Paused in the meantime: no successor is scheduled, and
                                // unfinished aliases stay in PendingManager for resume.
                                timer.cancel()
                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    // The message uses the alias list sent in this request; no successor is
                    // scheduled after a failure.
                    e.printStackTrace()
                    CloudRecordManager.debugCloudResponseMonitor(
                        false, aliasIds, "",
                        "client request error: ${e.message}"
                    )
                    mMainHandler.post {
                        resultCallback?.onResult(
                            CloudRecordError(
                                -122002,
                                "loop error: aliasIds = ${map["alias_ids"]}, msg = ${Log.getStackTraceString(e)}"
                            ),
                            "", emptyList()
                        )
                    }
                }
            }
        }
    }

    /**
     * Splits on commas, removes every occurrence of each listed id and rejoins with commas.
     * Example: "a,b,a" minus ["a"] gives "b"; removing every id gives "", and an empty input stays
     * "".
     */
    fun filterAliasIds(aliasIds: String, needRemoveAliasIdList: ArrayList<String>): String {
        val list = ArrayList(aliasIds.split(","))
        list.removeAll(needRemoveAliasIdList)
        var newAliasIds = ""
        list.forEach {
            newAliasIds += if (newAliasIds.isNotEmpty()) {
                ",$it"
            } else {
                it
            }
        }
        return newAliasIds
    }

    /**
     * Joins the battle ids with commas, posts them to video_battle_status and hands the response's
     * status_map to the callback.
     */
    override fun queryBattleHighlightStatus(
        battleIdList: List<String>?,
        callback: CloudBattleHighlightStatusCallback?
    ) {
        moduleApiMonitor.onApiEnter(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "queryBattleHighlightStatus",
            arrayOf(
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudBattleHighlightStatusCallback"
            ), "void"
        )
        CloudRecordManager.debugCommonCloudMonitor("cloud_battle_status", -1, 0, "battleIdList: ${battleIdList}")
        val map: HashMap<String, Any?> = hashMapOf<String, Any?>()
        // A null or empty list is reported as -1001 with an empty JSONObject at once, on the
        // caller's thread.
        if (battleIdList == null || battleIdList.isEmpty()) {
            CloudRecordManager.debugCommonCloudMonitor("cloud_battle_status", 1, 0, "battleIdList is null or empty !")
            callback?.onResult(CloudRecordError(-1001, "battleIdList is null or empty !"), JSONObject())
            moduleApiMonitor.onApiExit(
                MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "queryBattleHighlightStatus",
                arrayOf(
                    "java.util.List",
                    "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudBattleHighlightStatusCallback"
                ), "void"
            )
            return
        }
        /**
         * A , B , C => battle_ids
         */
        var battleIds = ""
        // Example: ["1","2"] gives "1,2".
        for ((pos, battleId) in battleIdList.withIndex()) {
            battleIds = battleIds + battleId
            if (pos != battleIdList.size - 1) {
                battleIds += ","
            }
        }
        CloudRecordManager.setRequestCommonParams(map)
        map["battle_ids"] = battleIds
        CommonUtil.netWorker.execute {
            try {
                val response = ReplayManager.sNetClient?.post("${ReplayManager.innerConfig?.host}gsdk/video_record/video_battle_status", null, CloudRecordManager.toParams(map), null)
                // A null or empty body falls back to getDefaultData with the HTTP code and
                // message, so the parse below always has a string.
                val s = if (response?.data.isNullOrEmpty()) {
                    CloudRecordManager.getDefaultData("httpCode = ${response?.code}, httpMsg = ${response?.message}")
                } else response?.data
                val jsonObject = JSONObject(s)
                val code = jsonObject.optInt("code")
                val message = jsonObject.optString("message")
                val logId = jsonObject.optString("log_id")
                // A non-zero code is reported as -122003 with the raw code in the message, while
                // the token check uses the mapped code; return@execute leaves the worker task, so
                // statusMap is only ever set on success.
                val statusMap = if (code != 0 ) {
                    CloudRecordManager.debugCommonCloudMonitor("cloud_battle_status", 1, code, "message: $message, logId: $logId")
                    mMainHandler.post {
                        callback?.onResult(CloudRecordError(-122003, "queryBattleHighlightStatus error code: $code, message: $message, logId: $logId"), JSONObject())
                        if (CloudRecordErrorCode.getGSDkError(code) == -122004) {
                            tokenInvalidCallback?.onInvalid(
                                -122004,
                                "message: $message, logId: $logId"
                            )
                        }
                    }
                    return@execute
                } else {
                    // A missing data or status_map still counts as success and yields an empty
                    // JSONObject.
                    jsonObject.optJSONObject("data")?.optJSONObject("status_map")?: JSONObject()
                }
                CloudRecordManager.debugCommonCloudMonitor("cloud_battle_status", 0, code, "message: $message, logId: $logId")
                // Success always carries code 0 and an empty message.
                mMainHandler.post {
                    callback?.onResult(CloudRecordError(0, ""), statusMap)
                }
            } catch (e: java.lang.Exception) {
                // The monitor records -122002 while the callback receives -122003 with the stack
                // trace text.
                e.printStackTrace()
                CloudRecordManager.debugCommonCloudMonitor("cloud_battle_status", 1, -122002, "catch error: ${Log.getStackTraceString(e)}")
                mMainHandler.post {
                    callback?.onResult(CloudRecordError(-122003, "deleteCloudRecordWithAliasIds error: " + Log.getStackTraceString(e)), JSONObject())
                }
            }
        }
        moduleApiMonitor.onApiExit(
            MONITOR_MODULE, MONITOR_API_CLASS, MONITOR_IMPL_CLASS, "queryBattleHighlightStatus",
            arrayOf(
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudBattleHighlightStatusCallback"
            ), "void"
        )
    }
}
