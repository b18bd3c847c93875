/*
 * Contract between steps and chain links. intercept receives a Chain whose proceed runs the
 * following steps, while handle does the step's own work on the task. The flags decide whether the
 * status is checked, whether it is updated, and whether the chain continues.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor.base

import com.bytedance.ttgame.module.screenrecord.IProcessTask

import io.reactivex.Single

import org.json.JSONException

interface IProcessInterceptor<TASK> {

    interface Chain<TASK> {

        var task: TASK

        @Throws(JSONException::class)
        fun proceed(): Single<TASK>

    }

    var currentTaskStatus: IProcessTask.TaskHighlightProcessStatus
    var checkTaskStatus: Boolean
    var updateTaskStatus: Boolean
    var needNext: Boolean
    var chainProgress: ChainProgress

    @Throws(JSONException::class)
    fun intercept(chain: Chain<TASK>): Single<TASK>

    @Throws(JSONException::class)
    fun handle(task: TASK): Single<TASK>

}
