package com.bytedance.game.showmaker.impl.record.base

import android.app.Activity
import com.bytedance.game.showmaker.api.record.RecordConfig

/**
 * Recorder backend contract, implemented by both recorders. startRecording takes the config, the
 * video path and the round id and returns 0 or an error code; stop, pause and resume return
 * whether the recorder took the request.
 */
internal interface RecordBridge {
    fun attachActivity(activity: Activity)

    fun isReady(): Boolean

    fun isRecording(): Boolean

    fun startRecording(config: RecordConfig, videoPath: String, roundId: String): Int

    fun stopRecording(): Boolean

    fun pauseRecording(): Boolean

    fun resumeRecording(): Boolean

    fun getDuration(): Long
}
