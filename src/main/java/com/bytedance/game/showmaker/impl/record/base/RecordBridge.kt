package com.bytedance.game.showmaker.impl.record.base

import android.app.Activity
import com.bytedance.game.showmaker.api.record.RecordConfig

/**
 * Recorder backend contract. startRecording takes the config plus version and state strings and
 * returns an Int result.
 */
internal interface RecordBridge {
    fun isSupported(): Boolean

    fun attachActivity(activity: Activity)

    fun isReady(): Boolean

    fun isRecording(): Boolean

    fun startRecording(config: RecordConfig, version: String, state: String): Int

    fun getDuration(): Long

    fun isFinished(): Boolean

    fun isPaused(): Boolean
}
