/*
 * Sends debug monitor events for one upload through Util.debugMonitor, with the parameters packed
 * into a single text. monitorStart has to be called before monitorResult, because the result's
 * cost is measured from the start time it stores, which is 0 until then.
 */
package com.bytedance.ttgame.module.screenrecord.uploader.self.utils

import com.bytedance.ttgame.module.screenrecord.Util

/**
 * Monitors one self upload (type: 1 straight, 3 sliced): start, API errors, exceptions and the
 * result with its duration, as "self_upload" monitor events.
 */
class UploadMonitor(private val type: Int, private val size: Long, private val sliceSize: Int?) {
    private var startMs = 0L

    fun monitorStart() {
        startMs = System.currentTimeMillis()
        Util.debugMonitor("self_upload", -1, params = "type: $type, size: $size, sliceSize: $sliceSize")
    }

    fun monitorApiError(code: Int, msg: String?, api: String, progress: Float = 0f, sliceNum: Int = -1) {
        Util.debugMonitor("self_upload_api", 1, params = "api: $api, code: $code, msg: $msg, progress: $progress, slice: $sliceNum")
    }

    fun monitorException(stage: Int, e: Throwable, progress: Float = 0f, sliceNum: Int = -1) {
        Util.debugMonitor("self_upload_exception", 1,
            params = "stage: $stage, slice: $sliceNum, progress: $progress, e: ${e.message}")
    }

    fun monitorResult(error: Long, msg: String, stage: Int, vid: String, src: String) {
        val cost = System.currentTimeMillis() - startMs
        // The status argument is 0 when error is 0 and 1 for any other error, so error 5 sends 1.
        Util.debugMonitor("self_upload", if (error == 0L) 0 else 1,
            params = "type: $type, size: $size, error: $error, msg: $msg, stage: $stage, vid: $vid, src: $src, cost: $cost")
    }
}
