/*
 * Ends a pending processed-video query when a true signal arrives while the highlight task is not
 * processing. The loop, reason code and error live in Ref holders shared with the creator, so
 * writes made here reach it.
 */
package com.bytedance.ttgame.module.screenrecord.net

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.SingleDataObserver
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import io.reactivex.SingleEmitter
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

class QueryProcessedVideosObserver(
    private val task: HighlightProcessTask,
    private val loopDisposable: Ref.ObjectRef<Disposable?>,
    private val reasonCode: Ref.IntRef,
    private val gsdkError: Ref.ObjectRef<WrapperGSDKError?>,
    private val emitter: SingleEmitter<List<DownloadedVideo>>,
    data: MutableLiveData<Boolean>,
    handler: Handler
) : SingleDataObserver<Boolean>(data, handler) {

    /**
     * Returns true only when this call ended the query; otherwise nothing changes.
     */
    override fun handle(data: Boolean): Boolean {
        if (data && !task.isProcessStatus()) {
            // Stops the polling loop before the error is emitted; a null or already disposed loop
            // is skipped.
            loopDisposable.element?.let {
                if (!it.isDisposed) {
                    it.dispose()
                }
            }
            // Stored in the shared holders so the tracker and the holders' owner see the same
            // values.
            reasonCode.element = 115
            gsdkError.element = WrapperGSDKError(-120002)
            Util.debugMonitor("event_query", 1, reasonCode = reasonCode.element)
            task.mProcessTracker.processEnd(reasonCode.element, gsdkError.element)
            emitter.onError(TaskProcessException(task.mTaskHighlightStatus))
            return true
        }
        return false
    }
}
