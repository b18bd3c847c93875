/*
 * Describes a rotation by angle over a time span, typed ROTATION. Unlike the blur, gray and time
 * effects, it is kept by default. Its longest constructor also sets the inherited bounce settings.
 */
package com.bytedance.game.geditor.api.effect

class GRotationEffect : GBaseEffect {
    override val effectType: EffectType
        get() = EffectType.ROTATION

    /**
     * True by default, like the other simple transforms; the four- and six-argument constructors
     * can override it.
     */
    override var isKeep: Boolean = true
    var angle: Float = 0f

    constructor(startTime: Double, duration: Double, angle: Float) {
        this.startTime = startTime
        this.duration = duration
        this.angle = angle
    }

    constructor(startTime: Double, duration: Double, angle: Float, isKeep: Boolean) {
        this.startTime = startTime
        this.duration = duration
        this.angle = angle
        this.isKeep = isKeep
    }

    /**
     * Delegates to the four-argument form first, then sets enableBounce and bounceRate.
     */
    constructor(
        startTime: Double,
        duration: Double,
        angle: Float,
        isKeep: Boolean,
        enableBounce: Boolean,
        bounceRate: Double
    ) : this(
        startTime, duration, angle, isKeep
    ) {

        this.enableBounce = enableBounce
        this.bounceRate = bounceRate
    }

    constructor()


    override fun toString(): String {
        return "GRotationEffect(effectType=$effectType, isKeep=$isKeep, duration=$duration, angle=$angle, enableBounce=$enableBounce, bounceRate=$bounceRate)"
    }
}
