/*
 * Reports a GSDKError to the wrapper callback as a query that found no collection.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.base.GSDKError

class HasCollectionErrorHandler(private val wrapperCallback: HasCollectionWrapperCallback) : (GSDKError) -> Unit {
    override fun invoke(it: GSDKError) {
        wrapperCallback.onResult(it, false)
    }
}
