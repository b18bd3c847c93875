/*
 * Passes each upload progress increment, produced by the base IUploadProgressCallbackImpl built
 * with 0.4f, straight to processor.appendProgress.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.IProgressableInner

class UploadVideoProgressCallback(
    private val processor: PostRecordProcessor,
    private val callback: IProgressableInner
) :
    PostRecordProcessor.IUploadProgressCallbackImpl(0.4f) {
    override fun onProgressInc(progress: Float) {
        processor.appendProgress(callback, progress)
    }
}
