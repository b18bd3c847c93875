/*
 * Decorates a SaveToServerCallback. Each final result is logged to the debug monitor, either as a
 * success or as a failure with the error and its code, and is then passed on. Progress updates are
 * forwarded untouched.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerResult

class SaveToServerWrapperCallback(private val saveToServerCallback: SaveToServerCallback) : SaveToServerCallback {
    override fun onResult(result: SaveToServerResult) {
        if (result.gsdkError.isSuccess) Util.debugMonitor("save_to_server", 0)
        else Util.debugMonitor("save_to_server", 1, result.gsdkError.toString(), reasonCode = result.gsdkError.code)
        saveToServerCallback.onResult(result)
    }

    override fun onProgress(current: Float) {
        saveToServerCallback.onProgress(current)
    }
}
