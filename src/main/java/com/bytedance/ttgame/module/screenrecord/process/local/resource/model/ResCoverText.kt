/*
 * Describes one text layer of a cover as Gson maps it: the string to draw, a font family with its
 * url, a font size that defaults to 12.0, a color kept as a string, and its position and angle.
 * fontPath has no serialized name and starts empty until code assigns it.
 */
package com.bytedance.ttgame.module.screenrecord.process.local.resource.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

internal class ResCoverText : Serializable {
    @SerializedName("content")
    val content: String = ""

    @SerializedName("font_family")
    val fontFamily: String = ""

    @SerializedName("url")
    val url: String = ""

    @SerializedName("font_size")
    val fontSize: Double = 12.0

    @SerializedName("color")
    val color: String = ""

    @SerializedName("position_x")
    var positionX: Double = 0.0
        private set

    @SerializedName("position_y")
    var positionY: Double = 0.0
        private set

    @SerializedName("angle")
    var angle: Double = 0.0
        private set

    var fontPath: String = ""

    override fun toString(): String {
        return "ResCoverText(content='$content', fontFamily='$fontFamily', url='$url', " +
                "fontSize=$fontSize, color='$color', positionX=$positionX, positionY=$positionY, " +
                "angle=$angle, fontPath='$fontPath')"
    }
}
