/*
 * A plain holder of a video's duration, width and height, all as integers.
 */
package com.bytedance.ttgame.module.screenrecord

data class VEVideoInfo (

        val duration: Int,
        val width: Int,
        val height: Int
)
