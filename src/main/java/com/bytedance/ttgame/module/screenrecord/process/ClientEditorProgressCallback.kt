/*
 * Turns progress ticks for one alias id into increments through the base class built with 0.2f,
 * and passes each increment to processor.appendProgress.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.IProgressableInner

class ClientEditorProgressCallback(
    private val processor: PostRecordProcessor,
    private val callback: IProgressableInner, aliasId: String
) :
    PostRecordProcessor.IProgressCallbackImpl(aliasId, 0.2f) {
    override fun onProgressInc(progress: Float) {
        processor.appendProgress(callback, progress)
    }
}
