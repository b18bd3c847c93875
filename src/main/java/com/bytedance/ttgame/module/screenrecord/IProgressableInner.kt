/*
 * Optional progress callback; the default onProgress does nothing, so overriding is optional.
 */
package com.bytedance.ttgame.module.screenrecord

interface IProgressableInner {
    fun onProgress(progress: Float) {}
}
