/*
 * Describes a pause over a time span, typed TIME_PAUSE and not kept by default.
 */
package com.bytedance.game.geditor.api.effect

class GTimePauseEffect(startTime: Double, duration: Double) : GBaseEffect() {
    override val effectType: EffectType
        get() = EffectType.TIME_PAUSE

    override var isKeep: Boolean = false

    /**
     * Runs after the GBaseEffect constructor, so these values replace anything it set.
     */
    init {
        this.startTime = startTime
        this.duration = duration
    }

    override fun toString(): String {
        return "GTimePauseEffect(effectType=$effectType, isKeep=$isKeep, startTime=$startTime, duration=$duration)"
    }
}
