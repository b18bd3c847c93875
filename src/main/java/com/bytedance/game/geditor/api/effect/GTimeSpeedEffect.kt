/*
 * Describes a constant speedScale applied over a time span, typed TIME_SPEED and not kept by
 * default.
 */
package com.bytedance.game.geditor.api.effect

class GTimeSpeedEffect : GBaseEffect {

    override val effectType: EffectType
        get() = EffectType.TIME_SPEED

    override var isKeep: Boolean = false
    /**
     * Defaults to 1.0; the only constructor sets it together with the time span, and there is no
     * no-argument form.
     */
    var speedScale: Double = 1.0

    constructor(startTime: Double, duration: Double, speedScale: Double) {
        this.speedScale = speedScale
        this.startTime = startTime
        this.duration = duration
    }

    override fun toString(): String {
        return "GTimeSpeedEffect(effectType=$effectType, isKeep=$isKeep, startTime=$startTime, duration=$duration, speedScale=$speedScale)"
    }
}
