/*
 * Checks that the pictures picked for a task matched. It reuses a pick response already stored on
 * the task, or else requests one on the io scheduler. A response whose matchSuccess is false ends
 * the step with a PostProcessException carrying error code -121001. A match finishes the step at
 * the end of its picture progress range.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor

import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.interceptor.base.AbsProcessInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.base.ChainProgress
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import com.bytedance.ttgame.module.screenrecord.task.PictureProgressFactor

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

internal class PickPictureIntercept<TASK : HighlightProcessTask> : AbsProcessInterceptor<TASK>() {

    override var currentTaskStatus: IProcessTask.TaskHighlightProcessStatus = IProcessTask.TaskHighlightProcessStatus.HAS_PICTURE
    override var chainProgress: ChainProgress = ChainProgress(PictureProgressFactor.PICK.toStartProgress(), PictureProgressFactor.PICK.toProgressFactor())

    override fun handle(task: TASK): Single<TASK> {
        return Single.create {
            task.alignProgress(chainProgress.startProgress)

            // A stored response skips the network call, so a task that already has one is not sent
            // again.
            task.mPickPictureResponse?.let { pr ->
                if (pr.matchSuccess) {
                    task.alignProgress(chainProgress.endProgress)
                    it.onSuccess(task)
                } else {
                    val throwable =
                        PostProcessException(gsdkError = WrapperGSDKError(-121001))
                    it.onError(throwable)
                }
                // Returns so the request below is not made.
                return@create
            }
            task.mVideoNet.pickPictures(task)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ pr ->
                    task.mPickPictureResponse = pr
                    // The response is stored before the match is checked, so even a failed match
                    // is kept and would be reused by the stored-response branch above.
                    task.alignProgress(chainProgress.endProgress)
                    if (!pr.matchSuccess) {
                        it.onError(
                            PostProcessException(
                                gsdkError = WrapperGSDKError(-121001)
                            )
                        )
                        return@subscribe
                    }
                    it.onSuccess(task)
                }, { e ->
                    it.onError(e)
                })
        }
    }
}
