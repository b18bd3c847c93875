/*
 * Abstract serializable base for timeline stickers, holding timing relative to the project start,
 * pixel offsets, rotation, scale type and attached effects. It can also anchor a sticker to video
 * clips by index and percent or by millisecond offsets. Subclasses add content and may override
 * scaleType, and GTextSticker.from copies these fields one at a time.
 */
package com.bytedance.game.geditor.api.source.visual

import com.bytedance.game.geditor.api.GScaleType
import com.bytedance.game.geditor.api.effect.IBaseEffect

import java.io.Serializable

abstract class GBaseSticker : Serializable {

    /**
     * 相对Project开始时间
     */
    var startTime = 0.0

    /**
     * 持续时间
     */
    var duration = 0.0


    var offsetX = 0

    var offsetY = 0

    //角度
    var angle = 0f

    open var scaleType = GScaleType.TYPE_FIT_XY

    /**
     * 特效列表
     */
    var effectList: List<IBaseEffect> = ArrayList()


    /**
     * Indices and percents all default to -1, unlike the 0 and 1 percent defaults in GAudioClip.
     */
    var startVideoIndex = -1
    var endVideoIndex = -1

    //相对startVideoIndex 开始百分比,endVideoIndex->开始结束百分比
    var startVideoPercent = -1f
    var endVideoPercent = -1f

    var useTimeOffset = false

    //record the diff between start_time_offset and clip's start_time
    var startVideoOffsetMs = 0L

    //record the diff between end_time_offset and clip's start_time
    var endVideoOffsetMs = 0L

    var displayRatio:Double = 1.0


    override fun toString(): String {
        return "GBaseSticker(startTime=$startTime, duration=$duration, offsetX=$offsetX, offsetY=$offsetY, angle=$angle, scaleType=$scaleType, effectList=$effectList, startVideoIndex=$startVideoIndex, endVideoIndex=$endVideoIndex, startVideoPercent=$startVideoPercent, endVideoPercent=$endVideoPercent, useTimeOffset=$useTimeOffset, startVideoOffsetMs=$startVideoOffsetMs, endVideoOffsetMs=$endVideoOffsetMs)"
    }
}
