/*
 * Single-method callback that receives a RecordAudioResult for replay audio.
 */
package com.bytedance.ttgame.module.screenrecord.api

interface GetRecordAudioCallback {
    /**
     * 输出回放音频的结果
     * */
    fun onResult(result: RecordAudioResult)
}
