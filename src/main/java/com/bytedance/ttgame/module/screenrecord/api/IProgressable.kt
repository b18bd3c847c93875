/*
 * Progress listener whose onProgress is optional, because the default body does nothing.
 */
package com.bytedance.ttgame.module.screenrecord.api

interface IProgressable {

    fun onProgress(progress: Float) {}
}
