/*
 * Every report goes through stage, which sends the event name and status, then the task's process
 * type, pause count, retry count and task id, to Util.debugProcessMonitor, followed by
 * stage-specific values. Start methods record a timestamp, and the matching end methods report the
 * milliseconds elapsed since it. Every stage start resets the shared stageStartMs, so a check
 * stage should end before another stage starts. If it does not, the earlier stage's duration is
 * measured from the later start. Highlight results are logged through ReplayManager.sendLog with
 * the task and trace ids added, while the companion's download events carry no task.
 */
package com.bytedance.ttgame.module.screenrecord

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import org.json.JSONObject

/**
 * Follows one processing task through its stages (whole run, key-moment / collection / picture
 * checks, remote process, cover, picture upload) and reports each stage's start and end to the
 * monitor, and the highlight results to the app log. Status: -1 begin, 0 success, 1 failure,
 * 2 end, 3 pause, 4 delete.
 */
class ProcessTracker(private val task: IProcessTask) {

    /**
     * Set by totalStart, and read by totalEnd only when no explicit duration is passed.
     */
    private var totalStartMs = 0L
    /**
     * Shared by the three check stages and coverStart, but only stageEnd reads it, because
     * coverEnd takes its duration from the caller.
     */
    private var stageStartMs = 0L

    /**
     * The fixed task fields always come first, then values in the order given, so each caller's
     * argument order defines the columns of its event; reasonCode defaults to 0.
     */
    private fun stage(event: String, status: Int, reasonCode: Int = 0, vararg values: Any?) {
        Util.debugProcessMonitor(
            event, status, task.mProcessType, reasonCode, task.mPauseTimes, task.mRetryTimes,
            task.mTaskId, *values
        )
    }

    /**
     * found maps to status 0 and not found to 1; for a start at 1000 ms and an end at 1350 ms the
     * reported cost is 350, followed by the error code and message, both null when gsdkError is
     * null.
     */
    private fun stageEnd(event: String, found: Boolean, reasonCode: Int, gsdkError: GSDKError?) {
        stage(event, if (found) 0 else 1, reasonCode, System.currentTimeMillis() - stageStartMs, gsdkError?.code, gsdkError?.message)
    }

    fun totalStart(status: Int, extra: String? = null) {
        totalStartMs = System.currentTimeMillis()
        stage("total", -1, 0, status, extra)
    }

    fun totalEnd(
        type: Int,
        errorReason: Int = 0,
        duration: Number? = null,
        totalVideoDuration: Number? = null,
        cutCount: Number? = null,
        cutDuration: Number? = null,
        vararg counts: Any?,
        gsdkError: GSDKError? = null,
    ) {
        // An explicit duration wins; otherwise the cost is the time since totalStart.
        val cost = duration ?: (System.currentTimeMillis() - totalStartMs)
        // counts is spread last, after the error code and message; because gsdkError follows a
        // vararg, Kotlin callers must pass it by name.
        stage("total", type, errorReason, cost, totalVideoDuration, cutCount, cutDuration, gsdkError?.code, gsdkError?.message, *counts)
    }

    fun processEnd(reasonCode: Int, gsdkError: GSDKError?) {
        // Any nonzero reasonCode is reported as failure, and no duration is sent for this stage.
        stage("process", if (reasonCode == 0) 0 else 1, reasonCode, gsdkError?.code, gsdkError?.message)
    }

    fun checkStart() {
        stageStartMs = System.currentTimeMillis()
        stage("check_key_moment", -1)
    }

    fun checkEnd(hasKeyMoment: Boolean, reasonCode: Int, gsdkError: GSDKError?) {
        stageEnd("check_key_moment", hasKeyMoment, reasonCode, gsdkError)
    }

    fun checkCollectionStart() {
        stageStartMs = System.currentTimeMillis()
        stage("check_collection", -1)
    }

    fun checkCollectionEnd(hasCollection: Boolean, reasonCode: Int, gsdkError: GSDKError?) {
        stageEnd("check_collection", hasCollection, reasonCode, gsdkError)
    }

    fun checkPictureStart() {
        stageStartMs = System.currentTimeMillis()
        stage("check_picture", -1)
    }

    fun checkPictureEnd(match: Boolean, reasonCode: Int, gsdkError: GSDKError?) {
        stageEnd("check_picture", match, reasonCode, gsdkError)
    }

    fun coverStart(extra: String) {
        stageStartMs = System.currentTimeMillis()
        stage("cover", -1, 0, extra)
    }

    fun coverEnd(
        duration: Long,
        downloadNum: Number,
        downloadSize: Number,
        downloadDuration: Number,
        reasonCode: Int = 0,
        resultCode: Int = 0,
        gsdkError: GSDKError? = null,
    ) {
        // Status follows reasonCode only, not resultCode; the error code is sent but not the
        // message.
        stage("cover", if (reasonCode == 0) 0 else 1, reasonCode, duration, downloadNum, downloadSize, downloadDuration, resultCode, gsdkError?.code)
    }

    fun pictureUploadResult(
        usePictureUploadSdkV2: Boolean,
        totalConsume: Number,
        totalFileSize: Number,
        totalFile: Number,
        uploadSuccessFile: Number,
    ) {
        // Both counts are compared as Int, so 5 files with 4 uploaded gives status 1; fractional
        // Number values are truncated first.
        val status = if (totalFile.toInt() == uploadSuccessFile.toInt()) 0 else 1
        // The upload path is encoded as 2 for the V2 uploader and 1 otherwise.
        stage("picture_upload", status, 0, if (usePictureUploadSdkV2) 2 else 1, totalConsume, totalFileSize, totalFile, uploadSuccessFile)
    }

    fun teaHLTemplateResult(result: String, type: String) {
        tea("gsdk_replay_highlight_template_result", JSONObject().put("result", result).put("type", type))
    }

    fun teaHLCollectionResult(result: String, type: String) {
        tea("gsdk_replay_highlight_collection_result", JSONObject().put("result", result).put("type", type))
    }

    private fun tea(event: String, params: JSONObject) {
        // The task and trace ids are put into the caller's JSONObject, overwriting any keys of the
        // same name.
        ReplayManager.sendLog(event, params.put("task_id", task.mTaskId).put("trace_id", task.mReplayTraceId))
    }

    companion object {
        fun teaHLVideoDownloadStart(aliasId: String?) {
            // A null aliasId is sent as an empty string, not omitted.
            ReplayManager.sendLog("gsdk_replay_highlight_download_start", JSONObject().put("alias_id", aliasId.orEmpty()))
        }

        fun teaHLVideoDownloadResult(aliasId: String?, resultStatus: String, cost: Long, errorCode: String) {
            ReplayManager.sendLog(
                "gsdk_replay_highlight_download_result",
                JSONObject().put("alias_id", aliasId.orEmpty()).put("result", resultStatus)
                    .put("cost", cost).put("error_code", errorCode)
            )
        }
    }
}
