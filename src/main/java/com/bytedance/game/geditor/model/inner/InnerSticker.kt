/*
 * Wraps a GBaseSticker in a new GBaseSticker whose layout, timing, effect and video-anchor fields
 * are copied from it once, in init, and adds a show window in pts. The original stays reachable
 * through sticker. Assigning a new value to one of its fields later does not change this copy.
 */
package com.bytedance.game.geditor.model.inner

import com.bytedance.game.geditor.api.source.visual.GBaseSticker

class InnerSticker(val sticker: GBaseSticker) : GBaseSticker() {
    /**
     * The show window defaults to zero through Long.MAX_VALUE, so until endShowPts is set it has
     * no upper bound.
     */
    var startShowPts: Long = 0
    var endShowPts: Long = Long.MAX_VALUE

    init {
        displayRatio = sticker.displayRatio
        startTime = sticker.startTime
        duration = sticker.duration
        offsetX = sticker.offsetX
        offsetY = sticker.offsetY
        angle = sticker.angle
        effectList = sticker.effectList
        scaleType = sticker.scaleType
        startVideoIndex = sticker.startVideoIndex
        endVideoIndex = sticker.endVideoIndex
        startVideoPercent = sticker.startVideoPercent
        endVideoPercent = sticker.endVideoPercent
        useTimeOffset = sticker.useTimeOffset
        startVideoOffsetMs = sticker.startVideoOffsetMs
        endVideoOffsetMs = sticker.endVideoOffsetMs
    }

    /**
     * The text leaves out displayRatio and ends with the wrapped sticker's own toString.
     */
    override fun toString(): String {
        return "InnerSticker(" +
                "startTime=$startTime, " +
                "duration=$duration, " +
                "offsetX=$offsetX, " +
                "offsetY=$offsetY, " +
                "angle=$angle, " +
                "scaleType=$scaleType, " +
                "effectList=$effectList, " +
                "startVideoIndex=$startVideoIndex, " +
                "endVideoIndex=$endVideoIndex, " +
                "startVideoPercent=$startVideoPercent, " +
                "endVideoPercent=$endVideoPercent, " +
                "useTimeOffset=$useTimeOffset, " +
                "startVideoOffsetMs=$startVideoOffsetMs, " +
                "endVideoOffsetMs=$endVideoOffsetMs, " +
                "startShowPTS=$startShowPts, " +
                "endShowPTS=$endShowPts, " +
                "sticker=$sticker)"
    }
}
