/*
 * Holds a layer's size, its larger side fixed at construction, and offset and translation values,
 * where resetOffset clears only the offset.
 */
package com.bytedance.game.geditor.render.animation

import kotlin.math.max

/**
 * 图层动画中使用的Model
 */
class AnimationTransform (var width: Float,
                          var height: Float) {
    var maxSize: Float = max(height, width)

    var offsetX: Float = 0f
    var offsetY: Float = 0f

    var translateX: Float = 0f
    var translateY: Float = 0f

    fun resetOffset() {
        offsetX = 0f
        offsetY = 0f
    }
}
