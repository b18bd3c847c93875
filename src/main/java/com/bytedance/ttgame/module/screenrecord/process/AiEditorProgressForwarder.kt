/*
 * Relays each progress value unchanged to the wrapped IProgressableInner, with no scaling or
 * state.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.IProgressableInner

class AiEditorProgressForwarder(private val callback: IProgressableInner) :
    IProgressableInner {
    override fun onProgress(progress: Float) {
        callback.onProgress(progress)
    }
}
