/*
 * Orders speed anchors by ascending time; any other element type fails the cast at runtime.
 */
package com.bytedance.game.geditor

import com.bytedance.game.geditor.api.effect.GTimeCurveSpeedEffect

class AnchorTimeComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (a as GTimeCurveSpeedEffect.GTimeSpeedAnchor).time,
        (b as GTimeCurveSpeedEffect.GTimeSpeedAnchor).time
    )
}
