/*
 * Converts points to pixels at 72 points and 300 pixels per inch, so 36 points gives 150 pixels.
 */
package com.bytedance.game.geditor.util

object PointConverter {

    fun pointsToPixels(points: Float): Float {
        return points / 72 * 300
    }
}
