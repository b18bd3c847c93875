/*
 * Wraps a QueryKeyMomentCallback so that the task's process tracker records the key-moment result,
 * and all arguments are then forwarded unchanged to the caller through the task's main handler.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback
import com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo

class HasKeyMomentWrapperCallback(private val task: HighlightProcessTask, private val callback: QueryKeyMomentCallback) : QueryKeyMomentCallback {
    override fun onResult(gsdkError: GSDKError, hasKeyMoment: Boolean, templateExtras: List<String>, coverInfoList: List<String>, rangeList: List<ReplayRangeInfo>) {
        // The type label is "picture" only when the task's cut mode is PICTURE, and every other
        // mode is tracked as "video".
        task.mProcessTracker.teaHLTemplateResult(if (hasKeyMoment) "1" else "0", if(task.mCutMode == CutMode.PICTURE)  "picture" else "video")
        task.mMainHandler.post {
            callback.onResult(gsdkError, hasKeyMoment, templateExtras, coverInfoList, rangeList)
        }
    }
}
