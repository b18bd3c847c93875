/*
 * Asks HighlightManager to execute the next highlight task, then passes the same task on unchanged
 * so the chain continues.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor

import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.interceptor.base.AbsStatelessProcessInterceptor
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask

import io.reactivex.Single

internal class ExecuteNextTaskInterceptor : AbsStatelessProcessInterceptor<HighlightProcessTask>() {

    override fun handle(task: HighlightProcessTask): Single<HighlightProcessTask> {
        HighlightManager.executeNextHighlightTask()
        // The task is emitted at once, so this step never fails.
        return Single.just(task)
    }
}
