/*
 * Serializable timed effect with a float start time, a float duration and a read-only
 * SimpleEffectType.
 */
package com.bytedance.ttgame.module.screenrecord.api

import java.io.Serializable

interface ISimpleAnimation : Serializable {
    var startTime: Float;
    var duration:  Float;
    val effectType: SimpleEffectType;
}
