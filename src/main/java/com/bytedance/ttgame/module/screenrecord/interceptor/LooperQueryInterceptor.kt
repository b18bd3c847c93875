/*
 * Waits for the server's processed videos for a task. It looks up the pending query id stored for
 * the task, queries the processed videos with that id, and stores the downloaded list on the task.
 * Progress is reported inside a range chosen by cut mode (activity or picture), taken from the
 * shared companion ranges.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor

import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.interceptor.base.AbsProcessInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.base.ChainProgress
import com.bytedance.ttgame.module.screenrecord.process.RecordProcessService
import com.bytedance.ttgame.module.screenrecord.task.ActivityProgressFactor
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import com.bytedance.ttgame.module.screenrecord.task.PictureProgressFactor

import io.reactivex.Single

internal class LooperQueryInterceptor<TASK : HighlightProcessTask> : AbsProcessInterceptor<TASK>() {

    override var currentTaskStatus: IProcessTask.TaskHighlightProcessStatus = IProcessTask.TaskHighlightProcessStatus.LOOP_QUERY
    override var chainProgress: ChainProgress = sPictureChainProgress
    override var needNext = false


    override fun handle(task: TASK): Single<TASK> {
        // The range is chosen on every call, since one instance may handle tasks of either mode.
        // The field initializer only sets the picture range as a default.
        chainProgress = if (task.mCutMode == CutMode.ACTIVITY) {
            sActivityChainProgress
        } else {
            sPictureChainProgress
        }
        return Single.create { emitter ->
            val appContext = RecordProcessService.mAppContext!!
            // Progress snaps to the start of this step's range before any network work.
            task.alignProgress(chainProgress.startProgress)
            val queryId = HighlightManager.fetchPendingHighlightQueryId(appContext, task.mTaskId)
            // Without a query id there is nothing to poll, so the Single fails with a
            // PostProcessException instead.
            if (queryId.isNullOrEmpty()) {
                emitter.onError(PostProcessException(gsdkError = WrapperGSDKError.toOther("LooperQueryInterceptor but queryId is NullOrEmpty !")))
                return@create
            }
            task.mVideoNet.queryProcessedVideos(queryId, task, object : IProgressableInner {
                override fun onProgress(progress: Float) {
                    // Maps the query's own progress into this step's start and factor range.
                    task.alignChainProgress(chainProgress, progress)
                }
            }).subscribe({
                // The query id is removed only after success, so on error it stays stored for the
                // task.
                HighlightManager.removePendingHighlightQueryIdMap(appContext, mutableListOf(queryId))
                task.alignProgress(chainProgress.endProgress)
                task.mDownloadedVideoList = it
                emitter.onSuccess(task)
            }, {
                emitter.onError(it)
            })
        }
    }

    companion object {
        /**
         * Shared ranges; handle reassigns chainProgress to one of these two.
         */
        val sPictureChainProgress =
            ChainProgress(PictureProgressFactor.LOOP_QUERY.toStartProgress(), PictureProgressFactor.LOOP_QUERY.toProgressFactor())
        val sActivityChainProgress =
            ChainProgress(ActivityProgressFactor.LOOP_QUERY.toStartProgress(), ActivityProgressFactor.LOOP_QUERY.toProgressFactor())
    }
}
