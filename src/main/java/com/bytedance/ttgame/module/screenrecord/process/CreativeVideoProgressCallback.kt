/*
 * Scales each progress fraction by progressPercent before handing it to the processor.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.IProgressableInner

class CreativeVideoProgressCallback(
    private val processor: PostRecordProcessor,
    private val callback: IProgressableInner,
    val progressPercent: Float
) :
    IProgressableInner {
    override fun onProgress(progress: Float) {
        // A final 1.0 goes through appendProgress and any other value through addProgress. For
        // example, progressPercent 0.3 with progress 0.5 sends 0.15 to addProgress.
        if (progress == 1f) {
            processor.appendProgress(callback, progressPercent * progress)
        } else {
            processor.addProgress(callback, progressPercent * progress)
        }
    }
}
