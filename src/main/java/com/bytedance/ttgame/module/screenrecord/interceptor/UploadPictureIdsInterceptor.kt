/*
 * Uploads the task's picture ids to ask the server to process videos, then records the returned
 * query id against the task id in the pending query map that the loop-query step reads. Unlike the
 * activity upload, this step reports no progress.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor

import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.interceptor.base.AbsStatelessProcessInterceptor
import com.bytedance.ttgame.module.screenrecord.process.RecordProcessService
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask

import io.reactivex.Single

import org.json.JSONException

/**
 * 上传拍照后的 Image_id 信息，通知服务器处理
 */
internal class UploadPictureIdsInterceptor<TASK : HighlightProcessTask> : AbsStatelessProcessInterceptor<TASK>() {

    override var currentTaskStatus: IProcessTask.TaskHighlightProcessStatus = IProcessTask.TaskHighlightProcessStatus.NOTIFY_SERVER_PROCESS_VIDEOS
    override var updateTaskStatus: Boolean = false
    override var checkTaskStatus: Boolean = true

    @Throws(JSONException::class)
    override fun handle(task: TASK): Single<TASK> {
        // The id is stored only when the upload emits one; the task itself passes through
        // unchanged.
        return task.mVideoNet.uploadPictureIds(task).map { queryId ->
            HighlightManager.addPendingHighlightQueryIdMap(
                RecordProcessService.mAppContext!!,
                mutableMapOf(queryId to task.mTaskId)
            )
            task
        }
    }
}
