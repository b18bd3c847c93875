package com.bytedance.game.showmaker.api.record

/**
 * Single-method callback for recorder events; fun interface lets callers pass a lambda.
 */
fun interface RecordEventListener {
    fun onRecordEvent(event: RecorderEvent)
}
