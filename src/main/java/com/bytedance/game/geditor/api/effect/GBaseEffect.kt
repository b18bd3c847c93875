package com.bytedance.game.geditor.api.effect

/**
 * Common fields of every effect: its window on the clip's timeline (seconds) and the optional
 * bounce of the animated effects. Subclasses give the type and whether the effect is kept after
 * its window.
 */
abstract class GBaseEffect : IBaseEffect {
    override var startTime: Double = 0.0
    override var duration: Double = 0.0
    var enableBounce: Boolean = false
    var bounceRate: Double = 0.0
}
