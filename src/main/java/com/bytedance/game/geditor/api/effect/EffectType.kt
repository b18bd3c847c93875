/*
 * Lists the effect kinds; SCALE, ROTATION and TRANSLATION count as simple transforms.
 */
package com.bytedance.game.geditor.api.effect

enum class EffectType {
    SCALE,
    ROTATION,
    TRANSLATION,
    GRAY,
    GAUSSIAN_BLUR,
    TIME_SPEED,
    TIME_CURVE_SPEED,
    TIME_PAUSE;

    fun isSimpleTransform(): Boolean {
        return this == SCALE || this == ROTATION || this == TRANSLATION
    }
}
