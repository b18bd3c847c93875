/*
 * Reports timing and result events for screen recording, sharing, clip cutting, upload, and local
 * and remote editing through ReplayManager.sendLog. Each timed step pairs a start function, which
 * stores the current time in millis in its own file-level variable, with a finish function that
 * computes the duration, resets that variable to 0 and sends one JSON event. A finish must follow
 * its start: a finish with no start before it, or a second finish in a row, reports a duration of
 * 0. Share events carry no timing and take their common fields from shareCommonParams.
 */
package com.bytedance.ttgame.module.screenrecord

import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import org.json.JSONObject

/**
 * Event names passed as the first argument to ReplayManager.sendLog, one per reported step.
 */
internal const val EVENT_RECORD_START = "gmreplay_start_record"
internal const val EVENT_RECORD_FINISH = "gmreplay_finish_record"
internal const val EVENT_REPLAY_SHARE = "gmreplay_share"
internal const val EVENT_REPLAY_SHARE_RESULT = "gmreplay_share_result"
internal const val EVENT_GET_CUT_INFO = "get_cut_info_client"
internal const val EVENT_CUT_VIDEO = "cut_video"
internal const val EVENT_VIDEO_UPLOAD = "video_upload"
internal const val EVENT_CLIENT_EDIT = "local_video_edit"
internal const val EVENT_REMOTE_EDIT = "remote_video_edit_client"
internal const val EVENT_REMOTE_STATUS = "remote_edit_status"

/**
 * Holds the recording start time in millis, where 0 means nothing is being timed, and recordFinish
 * resets it to 0.
 */
private var startRecordTime = 0L

/**
 * Calling this again before recordFinish overwrites the start, so the duration counts from the
 * latest call.
 */
fun recordStart() {
    startRecordTime = System.currentTimeMillis()
    ReplayManager.sendLog(EVENT_RECORD_START, JSONObject())
}

fun recordFinish(errorCode: Int, status: Int) {
    var duration = 0L
    // Example: a start at 1000 ms and a finish at 4500 ms give a duration of 3500, while with no
    // start the guard keeps it at 0 instead of the full epoch time.
    if (startRecordTime != 0L) {
        duration = System.currentTimeMillis() - startRecordTime
    }
    startRecordTime = 0L

    val jsonObject = JSONObject().apply {
        // error_code is sent as a string, while record_status and duration stay numeric.
        put("error_code", errorCode.toString())
        put("error_msg", getRecordErrorMessage(errorCode))
        put("record_status", status)
        put("duration", duration)
    }
    ReplayManager.sendLog(EVENT_RECORD_FINISH, jsonObject)
}

/**
 * Maps a stop-recording code to a fixed message by comparing it with RecordError codes, and any
 * code that matches none of the three gets the generic message.
 */
fun getRecordErrorMessage(errorCode: Int): String {
    return if (errorCode == RecordError.NO_ERROR.toCode()) {
        "stop record success"
    } else if (errorCode == RecordError.EXIT_OR_OUT_OF_MEMORY.toCode()) {
        "stop record exit or memory error"
    } else if (errorCode == RecordError.RECORD_ERROR.toCode()) {
        "stop record record error"
    } else {
        "stop record error others"
    }
}

fun replayShare(isSilent: Boolean, shareId: String) {
    val jsonObject = shareCommonParams(isSilent, shareId)

    ReplayManager.sendLog(EVENT_REPLAY_SHARE, jsonObject)
}

fun replayShareResult(
    isSilent: Boolean,
    shareId: String,
    errorCode: Int,
    errorMsg: String,
    status: Int
) {
    // Starts from the same channel and is_psnal fields as replayShare, then adds the result
    // fields.
    val jsonObject = shareCommonParams(isSilent, shareId).apply {
        put("error_code", errorCode.toString())  //需要设置为String类型
        put("error_msg", errorMsg)
        put("share_status", status)
    }


    ReplayManager.sendLog(EVENT_REPLAY_SHARE_RESULT, jsonObject)
}

private fun shareCommonParams(isSilent: Boolean, shareId: String): JSONObject {
    val jsonObject = JSONObject().apply {
        // The channel value switches to its silent variant when isSilent is true.
        put("channel", if (isSilent) "douyin_silent" else "douyin")
        // is_psnal is 0 when shareId contains at least one colon, because the split then yields
        // two or more parts, so "a:b" gives 2 parts and 0; otherwise it is 1.
        put("is_psnal", if (shareId.split(":").size > 1) 0 else 1)
    }
    return jsonObject
}

/**
 * Follows the same start and finish pattern as recording: 0 means unset, and getCutInfoFinish
 * reports a duration of 0 if called without a start.
 */
private var getCutInfoStartTime = 0L

fun getCutInfoStart() {
    getCutInfoStartTime = System.currentTimeMillis()
}

fun getCutInfoFinish(errorCode: Int, errorMsg: String) {
    var duration = 0L
    if (getCutInfoStartTime != 0L) {
        duration = System.currentTimeMillis() - getCutInfoStartTime
    }
    getCutInfoStartTime = 0L

    val jsonObject = JSONObject().apply {
        put("error_code", errorCode.toString())
        put("error_msg", errorMsg)
        put("duration", duration)
    }
    ReplayManager.sendLog(EVENT_GET_CUT_INFO, jsonObject)
}

private var cutVideoStartTime = 0L
fun cutVideoStart() {
    cutVideoStartTime = System.currentTimeMillis()
}

fun cutVideoFinish(errorCode: Int, videoCount: Int) {
    var duration = 0L
    if (cutVideoStartTime != 0L) {
        duration = System.currentTimeMillis() - cutVideoStartTime
    }
    cutVideoStartTime = 0L

    val jsonObject = JSONObject().apply {
        put("error_code", errorCode.toString())
        put("error_msg", getCutVideoErrorMessage(errorCode))
        put("duration", duration)
        put("count", videoCount)
    }
    ReplayManager.sendLog(EVENT_CUT_VIDEO, jsonObject)
}

fun getCutVideoErrorMessage(errorCode: Int): String {
    // Matches clip codes as literals: 0 is success, 80 to 82 have their own messages, and anything
    // else is unknown.
    return when (errorCode) {
        0 -> "replay clip success"
        80 -> "replay clip no cut info"
        81 -> "replay clip timeout"
        82 -> "replay clip process error"
        else -> "replay clip unknown error"
    }
}

private var uploadVideoStartTime = 0L
fun videoUploadStart() {
    uploadVideoStartTime = System.currentTimeMillis()
}

fun videoUploadFinish(errorCode: Int, videoCount: Int) {
    var duration = 0L
    if (uploadVideoStartTime != 0L) {
        duration = System.currentTimeMillis() - uploadVideoStartTime
    }
    uploadVideoStartTime = 0L

    val jsonObject = JSONObject().apply {
        put("error_code", errorCode.toString())
        put("error_msg", getVideoUploadErrorMessage(errorCode))
        put("duration", duration)
        put("count", videoCount)
    }

    ReplayManager.sendLog(EVENT_VIDEO_UPLOAD, jsonObject)
}

fun getVideoUploadErrorMessage(errorCode: Int): String {
    // Compares against PostProcessError codes in order, so the first match wins and unmatched
    // codes fall back to the generic upload message.
    return if (errorCode == PostProcessError.NO_ERROR.toCode()) {
        "replay upload success"
    } else if (errorCode == PostProcessError.UPLOAD_TO_VCLOUD_AUTH_INVALID.toCode()) {
        "replay upload authorizationInvalid"
    } else if (errorCode == PostProcessError.UPLOAD_TO_VCLOUD_TOO_FREQUENTLY.toCode()) {
        "replay upload busy"
    } else {
        "replay upload error"
    }
}

private var clientEditStartTime = 0L
fun clientEditStart() {
    clientEditStartTime = System.currentTimeMillis()
}

fun clientEditFinish(errorCode: Int) {
    var duration = 0L
    if (clientEditStartTime != 0L) {
        duration = System.currentTimeMillis() - clientEditStartTime
    }
    clientEditStartTime = 0L

    val jsonObject = JSONObject().apply {
        put("error_code", errorCode.toString())
        put("error_msg", getClientEditErrorMessage(errorCode))
        put("duration", duration)
    }
    ReplayManager.sendLog(EVENT_CLIENT_EDIT, jsonObject)
}

fun getClientEditErrorMessage(errorCode: Int): String {
    // Code 101 is compared as a literal rather than through PostProcessError, and it maps to the
    // timeout message.
    return if (errorCode == PostProcessError.NO_ERROR.toCode()) {
        "client edit videos success"
    } else if (errorCode == 101) {
        "client edit VESDK timeout"
    } else if (errorCode == PostProcessError.VESDK_AUTH_ERROR.toCode()) {
        "client edit videos VESDK token invalid"
    } else {
        "client edit videos VESDK error"
    }
}

private var remoteEditStartTime = 0L
fun remoteEditStart() {
    remoteEditStartTime = System.currentTimeMillis()
}

/**
 * Unlike the cut and upload finishes, the message comes from the caller instead of a lookup.
 */
fun remoteEditFinish(errorCode: Int, errorMsg: String) {
    var duration = 0L
    if (remoteEditStartTime != 0L) {
        duration = System.currentTimeMillis() - remoteEditStartTime
    }
    remoteEditStartTime = 0L

    val jsonObject = JSONObject().apply {
        put("error_code", errorCode.toString())
        put("error_msg", errorMsg)
        put("duration", duration)
    }
    ReplayManager.sendLog(EVENT_REMOTE_EDIT, jsonObject)
}

private var getRemoteStatusStartTime = 0L
fun getRemoteStatusStart() {
    getRemoteStatusStartTime = System.currentTimeMillis()
}

/**
 * Sends the caller's status text and count along with the time elapsed since getRemoteStatusStart.
 */
fun getRemoteStatusFinish(status: String, count: Int) {
    var duration = 0L
    if (getRemoteStatusStartTime != 0L) {
        duration = System.currentTimeMillis() - getRemoteStatusStartTime
    }
    getRemoteStatusStartTime = 0L

    val jsonObject = JSONObject().apply {
        put("status", status)
        put("count", count)
        put("duration", duration)
    }
    ReplayManager.sendLog(EVENT_REMOTE_STATUS, jsonObject)
}
