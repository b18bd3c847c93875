/*
 * Reports a GSDKError to the wrapper callback as a query with no key moment, passing three new
 * empty lists.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.base.GSDKError

class HasKeyMomentErrorHandler(private val wrapperCallback: HasKeyMomentWrapperCallback) : (GSDKError) -> Unit {
    override fun invoke(it: GSDKError) {
        wrapperCallback.onResult(it, false, ArrayList(), ArrayList(), ArrayList())
    }
}
