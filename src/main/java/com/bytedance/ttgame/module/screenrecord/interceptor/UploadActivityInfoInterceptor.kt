/*
 * Uploads a task's activity info and records the returned query id against the task id in the
 * pending query map, which the loop-query step reads by task id. Progress is set to the start of
 * the upload range before the request and to its end once the id is stored.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor

import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.interceptor.base.AbsProcessInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.base.ChainProgress
import com.bytedance.ttgame.module.screenrecord.process.RecordProcessService
import com.bytedance.ttgame.module.screenrecord.task.ActivityProgressFactor
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask

import io.reactivex.Single

/**
 * 上传活动信息
 */
internal class UploadActivityInfoInterceptor<TASK : HighlightProcessTask> : AbsProcessInterceptor<TASK>() {

    override var currentTaskStatus: IProcessTask.TaskHighlightProcessStatus = IProcessTask.TaskHighlightProcessStatus.UPLOAD_ACTIVITY_INFO
    override var updateTaskStatus = false
    override var checkTaskStatus = true
    override var chainProgress: ChainProgress = ChainProgress(ActivityProgressFactor.UPLOAD.toStartProgress(), ActivityProgressFactor.UPLOAD.toProgressFactor())


    override fun handle(task: TASK): Single<TASK> {
        // This runs as soon as handle is called, not when the returned Single is subscribed.
        task.alignProgress(chainProgress.startProgress)
        // The mapping is stored inside map, so it happens only if the upload emits a query id; an
        // error skips it.
        return task.mVideoNet.uploadActivityInfo(task).map { queryId ->
            HighlightManager.addPendingHighlightQueryIdMap(
                RecordProcessService.mAppContext!!,
                mutableMapOf(queryId to task.mTaskId)
            )
            task.alignProgress(chainProgress.endProgress)
            task
        }
    }
}
