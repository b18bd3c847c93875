/*
 * Serializable image sticker that adds a file path, size, alpha and its own scale default to the
 * base sticker fields; its constructors range from the path alone to full placement.
 */
package com.bytedance.game.geditor.api.source.visual

import com.bytedance.game.geditor.api.GScaleType

open class GImageSticker : GBaseSticker {

    //图片路径
    var filePath = ""

    //宽度
    var imageWidth = 0

    //高度
    var imageHeight = 0

    /**
     * Replaces the base default TYPE_FIT_XY, so constructors that take no scale type leave
     * TYPE_CENTER_INSIDE.
     */
    override var scaleType = GScaleType.TYPE_CENTER_INSIDE

    var alpha = 1f

    constructor(
        startTime: Double, duration: Double,
        filePath: String,
        offsetX: Int, offsetY: Int,
        imageWidth: Int,
        imageHeight: Int, scaleType: GScaleType
    ) {
        this.startTime = startTime
        this.duration = duration
        this.offsetX = offsetX
        this.offsetY = offsetY
        this.filePath = filePath
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight
        this.scaleType = scaleType
    }

    /**
     * Delegates all placement to the eight-argument constructor, then sets alpha, which otherwise
     * stays 1.
     */
    constructor(
        startTime: Double, duration: Double,
        filePath: String,
        offsetX: Int, offsetY: Int,
        imageWidth: Int,
        imageHeight: Int, scaleType: GScaleType,
        alpha: Float
    )
            : this(startTime, duration, filePath, offsetX, offsetY, imageWidth, imageHeight, scaleType) {
        this.alpha = alpha
    }

    /**
     * Leaves offsets and size at 0, so callers set placement afterwards.
     */
    constructor(startTime: Double,duration: Double, filePath: String){
        this.startTime = startTime
        this.duration = duration
        this.filePath = filePath
    }

    constructor(filePath: String){
        this.filePath = filePath
    }

    override fun toString(): String {
        return "GImageSticker(filePath='$filePath', imageWidth=$imageWidth, imageHeight=$imageHeight, scaleType=$scaleType, alpha=$alpha, base=${super.toString()})"
    }


}
