/*
 * Orders effects by ascending start time; any element that is not an IBaseEffect fails its cast.
 */
package com.bytedance.game.geditor

import com.bytedance.game.geditor.api.effect.IBaseEffect

class EffectStartComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as IBaseEffect).startTime, (b as IBaseEffect).startTime)
}
