/*
 * Describes a Gaussian blur effect over a time span, typed GAUSSIAN_BLUR and not kept by default.
 */
package com.bytedance.game.geditor.api.effect

class GGaussianBlurEffect : GBaseEffect {

    override val effectType: EffectType
        get() = EffectType.GAUSSIAN_BLUR
    override var isKeep: Boolean = false

    /**
     * Sets only the inherited time span.
     */
    constructor(startTime: Double, duration: Double) {
        this.startTime = startTime
        this.duration = duration
    }

    override fun toString(): String {
        return "GGaussianBlurEffect(effectType=$effectType, isKeep=$isKeep, startTime=$startTime, duration=$duration)"
    }
}
