/*
 * Forwards processor results to the callback by posting them onto the main handler, so callbacks
 * run on that handler's thread. An error sets finished, after which success and progress calls are
 * dropped.
 */
package com.bytedance.game.geditor.model

import android.os.Handler
import com.bytedance.game.geditor.api.GMediaEditor
import com.bytedance.game.geditor.util.EditorLog

class CallbackDispatcher(var callback: GMediaEditor.VideoProcessorCallback? = null, var mainHandler: Handler? = null) {
    var finished = false
    /**
     * While true, the next error is posted; it is cleared after the first one, so later errors are
     * only logged.
     */
    var errorReported = true

    fun dispatchError(error: ProcessorException) {
        finished = true
        // 错误只报一次
        if (errorReported) {
            mainHandler?.post {
                callback?.onError(error.code, error.msg)
            }
            errorReported = false
            return
        }
        EditorLog.debug("Processor fail again : $error")
    }

    fun dispatchSuccess() {
        if (finished) return
        mainHandler?.post {
            callback?.onSuccess()
        }
    }

    fun dispatchProgress(progress: Float) {
        if (finished) return
        mainHandler?.post {
            callback?.onProgress(progress)
        }
    }
}
