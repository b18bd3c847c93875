/*
 * Serializable text sticker that adds text content, font, color, alignment, stroke and shadow to
 * the base sticker fields, plus per-line text and start points for multi-line layout. Custom
 * writeObject and readObject carry the start points as int pairs. The companion from method builds
 * a new sticker from an existing one, field by field.
 */
package com.bytedance.game.geditor.api.source.visual

import android.graphics.Paint
import android.graphics.Point

import com.bytedance.game.geditor.api.GScaleType
import com.bytedance.game.geditor.api.GTextAlignmentMode
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class GTextSticker : GBaseSticker {

    companion object {
        /**
         * Copies text, styling and base placement fields. effectList and textShadow are assigned
         * by reference, so both stickers share the same list and shadow object. fontFamilyName,
         * displayRatio, textList and textOffsetList are not copied and keep their defaults.
         */
        fun from(old: GTextSticker): GTextSticker {
            val sticker = GTextSticker(old.startTime,old.duration,old.text)
            sticker.textSize = old.textSize
            sticker.textColor = old.textColor
            sticker.textWidth = old.textWidth
            sticker.fontPath = old.fontPath
            sticker.textAlignmentModel = old.textAlignmentModel
            sticker.offsetX = old.offsetX
            sticker.offsetY = old.offsetY
            sticker.angle = old.angle
            sticker.scaleType = old.scaleType
            sticker.effectList = old.effectList
            sticker.startVideoIndex = old.startVideoIndex
            sticker.endVideoIndex = old.endVideoIndex
            sticker.startVideoPercent = old.startVideoPercent
            sticker.endVideoPercent = old.endVideoPercent


            sticker.useTimeOffset = old.useTimeOffset
            sticker.startVideoOffsetMs = old.startVideoOffsetMs
            sticker.endVideoOffsetMs = old.endVideoOffsetMs

            sticker.textStyle = old.textStyle
            sticker.textStrokeWidth = old.textStrokeWidth
            sticker.textStrokeColor = old.textStrokeColor
            sticker.textShadow = old.textShadow

            return sticker
        }
    }


    //文字内容
    var text = ""

    //文字大小
    var textSize = 15f

    //字体颜色
    var textColor = "#FF000000"

    //文字宽度 单位:px
    var textWidth = 0

    //文字字体
    //txt_path or name
    var fontPath = ""

    var fontFamilyName = ""

    //文本对齐方式
    var textAlignmentModel = GTextAlignmentMode.MODE_LEFT

    @Deprecated("GScaleType is noneffective for GTextSticker !")
    override var scaleType = GScaleType.TYPE_FIT_XY

    //文本内容列表
    //用于多行文本组装
    var textList: MutableList<String> = ArrayList()

    //文本中每行起始位置列表
    // Point is not serializable, so writeObject and readObject carry the points as x, y pairs.
    @Transient
    var textOffsetList: MutableList<Point> = ArrayList()

    var textShadow: TextShadow? = null
    /**
     * Starts as FILL; setTextStroke switches it to FILL_AND_STROKE, so assigning stroke width or
     * color directly leaves the style unchanged.
     */
    var textStyle: Paint.Style = Paint.Style.FILL

    var textStrokeWidth = 1F
    var textStrokeColor =  "#FF000000"

    constructor(
        startTime: Double,duration: Double,
        text: String,
        textSize: Float,
        textColor: String,
        textWidth: Int,
        fontPath: String,
        offsetX: Int,
        offsetY: Int,
        textAlignmentModel: GTextAlignmentMode
    ) {
        this.startTime = startTime
        this.duration = duration
        this.offsetX = offsetX
        this.offsetY = offsetY
        this.text = text
        this.textSize = textSize
        this.textColor = textColor
        this.fontPath = fontPath
        this.textWidth = textWidth
        this.textAlignmentModel = textAlignmentModel
    }

    constructor(startTime: Double, duration: Double, text: String){
        this.startTime = startTime
        this.duration = duration
        this.text = text
    }

    constructor(text: String){
        this.text = text

    }

    /**
     * Keeps the stroke values and the FILL_AND_STROKE style in step; calling it again overwrites
     * width and color.
     */
    fun setTextStroke(strokeWidth : Float, strokeColor: String) {
        this.textStrokeWidth = strokeWidth
        this.textStrokeColor = strokeColor
        this.textStyle = Paint.Style.FILL_AND_STROKE
    }

    /**
     * Shadow settings written with the sticker by default field serialization; the no-argument
     * constructor gives the defaults below.
     */
    class TextShadow : java.io.Serializable {
        var shadowColor =  "#FF000000" // 阴影颜色
        var shadowDx = 2f // 阴影的X方向上的偏移
        var shadowDy = 2f // 阴影的Y方向上的偏移
        var shadowRadius = 2f // 阴影模糊半径

        constructor()
        constructor(shadowColor:String, shadowDx: Float, shadowDy: Float, shadowRadius: Float){
            this.shadowColor =  shadowColor
            this.shadowDx = shadowDx
            this.shadowDy = shadowDy
            this.shadowRadius = shadowRadius
        }
    }

    /**
     * Runs after the default fields. The transient offsets go out as one List of IntArray, one
     * two-element array per point, so Point(10, 40) becomes [10, 40].
     */
    private fun writeObject(out: ObjectOutputStream) {
        out.defaultWriteObject()
        out.writeObject(textOffsetList.map { intArrayOf(it.x, it.y) })
    }

    /**
     * Reads in the same stream order as writeObject, default fields first and then the pair list.
     * It rebuilds a mutable ArrayList of Points, taking index 0 as x and index 1 as y; an empty
     * list reads back as empty.
     */
    @Suppress("UNCHECKED_CAST")
    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        textOffsetList = (input.readObject() as List<IntArray>).mapTo(ArrayList()) { Point(it[0], it[1]) }
    }

    /**
     * Appends the base fields through super.toString(); stroke, shadow and font family name are
     * not printed.
     */
    override fun toString(): String {
        return "GTextSticker(text='$text', textSize=$textSize, textColor='$textColor', textWidth=$textWidth, fontPath='$fontPath', textAlignmentModel=$textAlignmentModel, scaleType=$scaleType, textList=$textList, textOffsetList=$textOffsetList, base = ${super.toString()})"
    }
}
