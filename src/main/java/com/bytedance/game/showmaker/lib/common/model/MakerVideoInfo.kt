/*
 * Video duration in milliseconds plus frame width and height.
 */
package com.bytedance.game.showmaker.lib.common.model

data class MakerVideoInfo(val durationMs: Long, val width: Int, val height: Int)
