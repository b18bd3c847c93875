/*
 * endProgress defaults to start plus width, so 0.2 and 0.3 give 0.5.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor.base

data class ChainProgress(
    val startProgress: Float,
    val progressFactor: Float,
    val endProgress: Float = (startProgress + progressFactor)
)
