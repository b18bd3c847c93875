/*
 * Template for chain steps. intercept decides whether handle runs, records this step's status on
 * success, and then hands off to the next chain link.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor.base

import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask

import io.reactivex.Single

import org.json.JSONException

abstract class AbsProcessInterceptor<TASK: HighlightProcessTask> : IProcessInterceptor<TASK> {

    override var checkTaskStatus: Boolean = true
    override var updateTaskStatus: Boolean = true
    override var needNext: Boolean = true


    @Throws(JSONException::class)
    final override fun intercept(chain: IProcessInterceptor.Chain<TASK>): Single<TASK> {
        val task = chain.task
        var taskSingle: Single<TASK>
        if (checkTaskStatus) {
            // A task that is not in processing state fails the whole chain at once, and handle is
            // never called.
            if (!task.isProcessStatus()) {
                return Single.error(TaskProcessException(task.mTaskHighlightStatus))
            }
            // A step the task doesn't need is skipped by passing the task through unchanged, while
            // the status update and hand-off still run.
            taskSingle = if (task.needProcess(currentTaskStatus)) handle(task) else Single.just(task)
        } else {
            taskSingle = handle(task)
        }
        // The status is updated only after handle succeeds, so an error leaves it untouched.
        taskSingle = taskSingle.map {
            if (updateTaskStatus) {
                task.updateTaskHighlightStatus(currentTaskStatus)
            }
            it
        }
        // When needNext is false the chain ends here and emits this step's task.
        if (needNext) {
            taskSingle = taskSingle.flatMap {
                chain.proceed()
            }
        }
        return taskSingle
    }

}
