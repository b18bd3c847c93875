/*
 * Describes a scale by scaleX and scaleY over a time span, typed SCALE and kept by default. Its
 * constructors build up in layers: first the time span and factors, then isKeep, then the
 * inherited bounce fields.
 */
package com.bytedance.game.geditor.api.effect

class GScaleEffect : GBaseEffect {
    override val effectType: EffectType
        get() = EffectType.SCALE

    override var isKeep: Boolean = true
    /**
     * Both factors default to 1f, so an instance built with no arguments keeps each axis at its
     * original size.
     */
    var scaleX: Float = 1f
    var scaleY: Float = 1f

    constructor(startTime: Double, duration: Double, scaleX: Float, scaleY: Float) {
        this.startTime = startTime
        this.duration = duration
        this.scaleX = scaleX
        this.scaleY = scaleY
    }

    constructor(startTime: Double, duration: Double, scaleX: Float, scaleY: Float, isKeep: Boolean) {
        this.startTime = startTime
        this.duration = duration
        this.scaleX = scaleX
        this.scaleY = scaleY
        this.isKeep = isKeep
    }


    /**
     * Chains to the five-argument constructor, then assigns the bounce fields declared outside
     * this class.
     */
    constructor(
            startTime: Double,
            duration: Double,
            scaleX: Float,
            scaleY: Float,
            isKeep: Boolean,
            enableBounce: Boolean,
            bounceRate: Double
    ) : this(
            startTime, duration, scaleX, scaleY, isKeep
    ) {
        this.enableBounce = enableBounce
        this.bounceRate = bounceRate
    }

    constructor()

    override fun toString(): String {
        return "GScaleEffect(effectType=$effectType, isKeep=$isKeep, scaleX=$scaleX, scaleY=$scaleY, enableBounce=$enableBounce, bounceRate=$bounceRate)"
    }
}
