/*
 * Chain link whose proceed only emits the held task and runs no interceptor, so the sequence ends
 * there.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor.base

import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask

import io.reactivex.Single

import org.json.JSONException

open class BaseChain<TASK : HighlightProcessTask>(
    override var task: TASK,
) : IProcessInterceptor.Chain<TASK> {


    @Throws(JSONException::class)
    override fun proceed(): Single<TASK> {
        return Single.just(task)
    }

}
