/*
 * Describes a move by offsetX and offsetY over a time span, typed TRANSLATION and kept by default.
 * Like GScaleEffect, its constructors add isKeep and then the inherited bounce fields step by
 * step.
 */
package com.bytedance.game.geditor.api.effect

class GTranslationEffect : GBaseEffect {
    override val effectType: EffectType
        get() = EffectType.TRANSLATION

    override var isKeep: Boolean = true
    /**
     * Offsets are whole Int values and default to 0, so the no-argument form sets no offset.
     */
    var offsetX: Int = 0
    var offsetY: Int = 0

    constructor(startTime: Double, duration: Double, offsetX: Int, offsetY: Int) {
        this.startTime = startTime
        this.duration = duration
        this.offsetX = offsetX
        this.offsetY = offsetY
    }

    constructor(startTime: Double, duration: Double, offsetX: Int, offsetY: Int, isKeep: Boolean) {
        this.startTime = startTime
        this.duration = duration
        this.offsetX = offsetX
        this.offsetY = offsetY
        this.isKeep = isKeep
    }

    /**
     * Calls the five-argument form, then sets enableBounce and bounceRate.
     */
    constructor(
        startTime: Double,
        duration: Double,
        offsetX: Int,
        offsetY: Int,
        isKeep: Boolean,
        enableBounce: Boolean,
        bounceRate: Double
    ) : this(
        startTime,
        duration,
        offsetX,
        offsetY,
        isKeep,
    ) {
        this.enableBounce = enableBounce
        this.bounceRate = bounceRate
    }

    constructor()

    override fun toString(): String {
        return "GTranslationEffect(effectType=$effectType, isKeep=$isKeep, offsetX=$offsetX, offsetY=$offsetY, enableBounce=$enableBounce, bounceRate=$bounceRate)"
    }
}
