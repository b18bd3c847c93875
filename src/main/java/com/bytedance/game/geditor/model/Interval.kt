/*
 * Closed range check: both ends count, so 2.0 in Interval(1.0, 2.0) is true.
 */
package com.bytedance.game.geditor.model

class Interval(private val left: Double, private val right: Double) {
    operator fun contains(t: Double): Boolean {
        return t >= left && t <= right
    }
}
