/*
 * Describes a grayscale effect over a time span, typed GRAY and not kept by default.
 */
package com.bytedance.game.geditor.api.effect

class GGrayEffect : GBaseEffect {
    override val effectType: EffectType
        get() = EffectType.GRAY

    override var isKeep: Boolean = false

    constructor(startTime: Double, duration: Double) {
        this.startTime = startTime
        this.duration = duration
    }

    /**
     * In the no-argument form, startTime and duration keep whatever GBaseEffect gives them.
     */
    constructor()

    override fun toString(): String {
        return "GGrayEffect(effectType=$effectType, isKeep=$isKeep, startTime=$startTime, duration=$duration)"
    }
}
