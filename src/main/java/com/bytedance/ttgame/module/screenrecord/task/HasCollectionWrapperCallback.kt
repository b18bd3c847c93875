/*
 * Wraps a QueryCollectionCallback so that the task's process tracker records each collection
 * result on the calling thread, and the result is then forwarded unchanged to the caller through
 * the task's main handler.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.api.QueryCollectionCallback
import com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo

class HasCollectionWrapperCallback(private val task: HighlightProcessTask, private val callback: QueryCollectionCallback) : QueryCollectionCallback {
    override fun onResult(gsdkError: GSDKError, hasCollection: Boolean, aliasId: String, coverInfo: String, collectionList: List<ReplayRangeInfo>) {
        task.mProcessTracker.teaHLCollectionResult(if (hasCollection) "1" else "0", "video")
        // The status passed is 0 when a collection exists and -1 otherwise, together with the
        // received error.
        task.mProcessTracker.checkCollectionEnd(hasCollection, if (hasCollection) 0 else -1, gsdkError)
        task.mMainHandler.post {
            callback.onResult(gsdkError, hasCollection, aliasId, coverInfo, collectionList)
        }

    }
}
