/*
 * Runs an interceptor list in order. Each proceed calls the interceptor at index with a new chain
 * pointing at index + 1, so calling proceed inside intercept advances exactly one step.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor.base

import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask

import io.reactivex.Single

import org.json.JSONException

class RealProcessInterceptorChain<TASK : HighlightProcessTask>(
    private var interceptorList: List<IProcessInterceptor<TASK>>,
    private val index: Int,
    override var task: TASK,
) : BaseChain<TASK>(task) {

    private var calls = 0

    @Throws(JSONException::class)
    override fun proceed(): Single<TASK> {
        // Going past the end is an error, not completion. With three interceptors, a chain at
        // index 3 fails the Single, so the last step must set needNext false.
        if (index >= interceptorList.size) {
            return Single.error(PostProcessException(msg = "index: $index, interceptorList.size: ${interceptorList.size}"))
        }
        calls++
        val chain = RealProcessInterceptorChain(interceptorList, index + 1, task)
        return interceptorList[index].intercept(chain)
    }

}
