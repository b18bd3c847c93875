/*
 * Maps editor progress into a shared FloatRef. It then reports the stored value, with the alias id
 * and a success error, to an optional IProgressCallback.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.IProgressCallback

import kotlin.jvm.internal.Ref

class VideoProgressListener(
    private val progress: Ref.FloatRef,
    private val callback:
    IProgressCallback?,
    private val aliasId: String
) : IProgressableInner {
    override fun onProgress(percent: Float) {
        if (percent == 1f) {
            progress.element = 1f
        } else {
            // Maps 0..1 onto 0.3..1.0. For example, percent 0.5 gives 0.3 + 0.35 = 0.65.
            progress.element = 0.3f + 0.7f * percent
        }
        callback?.onResult(WrapperGSDKError.toSuccess(), aliasId, progress.element)
    }
}
