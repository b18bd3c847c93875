/*
 * Describes a speed curve as a list of time and speed anchors, typed TIME_CURVE_SPEED and not kept
 * by default.
 */
package com.bytedance.game.geditor.api.effect

import java.io.Serializable

class GTimeCurveSpeedEffect : GBaseEffect {

    override val effectType: EffectType
        get() = EffectType.TIME_CURVE_SPEED

    override var isKeep: Boolean = false

    /**
     * Neither constructor sets startTime or duration, so they keep whatever GBaseEffect gives
     * them.
     */
    var speedAnchorList: MutableList<GTimeSpeedAnchor> = ArrayList()

    /**
     * Stores the caller's list itself rather than a copy, so later edits to that list change this
     * effect.
     */
    constructor(speedAnchorList: MutableList<GTimeSpeedAnchor>) {
        this.speedAnchorList = speedAnchorList
    }

    constructor()

    override fun toString(): String {
        return "GTimeCurveSpeedEffect(effectType=$effectType, isKeep=$isKeep, startTime=$startTime, duration=$duration, speedAnchorList=$speedAnchorList)"
    }

    /**
     * Serializable, so anchors can be serialized along with the effect, which is Serializable
     * through IBaseEffect.
     */
    class GTimeSpeedAnchor(var time: Double, var speed: Double) : Serializable {
        override fun toString(): String {
            return "GTimeSpeedAnchor(time=$time, speed=$speed)"
        }
    }
}
