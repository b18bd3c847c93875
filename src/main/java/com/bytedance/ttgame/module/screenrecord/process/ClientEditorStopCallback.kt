/*
 * Follows the same increment path as the other client editor callback, but its base class is built
 * with 0.6f. Every tick also checks whether the task is still processing.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner

class ClientEditorStopCallback(
    private val processor: PostRecordProcessor,
    private val editor: VESDKProxyBridge,
    private val callback: IProgressableInner,
    aliasId: String
) :
    PostRecordProcessor.IProgressCallbackImpl(aliasId, 0.6f) {
    override fun onProgressInc(progress: Float) {
        // Once the task status is no longer PROCESS, each later increment stops the editor instead
        // of reporting progress. So stopVeEditor may run more than once.
        if (processor.processTask.mTaskStatus != IProcessTask.TaskStatus.PROCESS) {
            editor.stopVeEditor()
        } else {
            processor.appendProgress(callback, progress)
        }
    }
}
