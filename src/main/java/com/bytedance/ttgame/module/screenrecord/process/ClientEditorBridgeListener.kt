/*
 * Connects a BridgeListener result to an RxJava emitter of cut info. Progress ticks go through one
 * ClientEditorProgressCallback tied to the processor's alias id. On success the final result saves
 * the editor info list, sets progress to 0.4 and moves the task status on. It then emits the cut
 * list once and completes. On failure it fails the stream instead.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.LocalEditorInfo
import com.bytedance.ttgame.module.screenrecord.api.BridgeListener
import com.bytedance.ttgame.module.screenrecord.net.JsonUtil

import io.reactivex.ObservableEmitter

class ClientEditorBridgeListener(
    private val processor: PostRecordProcessor,
    private val infoModeList: MutableList<LocalEditorInfo>,
    private val callback: IProgressableInner,
    private val emitter: ObservableEmitter<List<CutInfo>>,
    private val cutInfoList: List<CutInfo>
) :
    BridgeListener {
    /**
     * A single instance serves every onProgress call of this listener.
     */
    val progressCallback = ClientEditorProgressCallback(
        processor,
        callback,
        processor.dataHolder.aliasId
    )

    override fun onResult(error: GSDKError, ret: Any?) {
        if (error.isSuccess) {
            // Saves the editor info list as JSON on the shared data holder before the stream
            // completes, so later steps that read the data holder see it.
            processor.dataHolder.processInfoList = JsonUtil.gson.toJson(infoModeList)
            processor.setProgress(callback, 0.4f)
            (HighlightManager.videoProgressMap[processor.dataHolder.aliasId])?.progress = 0.4f

            processor.updateTaskHighlightStatus(IProcessTask.TaskHighlightProcessStatus.DOWNLOAD_LOCAL_EDITOR_RES)
            // onNext followed by onComplete means each successful result emits the cut list
            // exactly once.
            emitter.onNext(cutInfoList)
            emitter.onComplete()
        } else {
            // On failure, ret is taken as the Throwable. tryOnError drops it quietly if the
            // subscriber is already disposed, instead of passing it to the global RxJava error
            // handler.
            val throwable: Throwable = ret as Throwable
            throwable.printStackTrace()
            emitter.tryOnError(throwable)
        }
    }

    override fun onProgress(progress: Float) {
        progressCallback.onProgress(progress)
    }
}
