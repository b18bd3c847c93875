/*
 * Serializable contract for an effect: its type, keep flag and time span.
 */
package com.bytedance.game.geditor.api.effect

import java.io.Serializable

interface IBaseEffect : Serializable {
    val effectType: EffectType
    var isKeep: Boolean
    var startTime: Double
    var duration: Double
}
