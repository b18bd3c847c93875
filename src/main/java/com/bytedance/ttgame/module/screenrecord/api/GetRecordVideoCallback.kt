/*
 * Single-method callback that receives a RecordVideoResult for the replay source video.
 */
package com.bytedance.ttgame.module.screenrecord.api

interface GetRecordVideoCallback {
    /**
     * 输出回放原视频的结果
     * */
    fun onResult(result: RecordVideoResult)
}
