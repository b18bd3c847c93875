/*
 * Contract to advance to, and test for a frame at, a microsecond time.
 */
package com.bytedance.game.geditor.model

interface FrameSeeker {
    fun advanceTo(timeUs: Long)
    fun hasFrameAt(timeUs: Long): Boolean
}
