/*
 * Gson model of one text layer: its content, font family and url, font size, colour string, angle
 * and x/y position. A missing key leaves the initializer in place, such as a font size of 12.0.
 */
package com.bytedance.ttgame.module.screenrecord.net.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ResPicText : Serializable {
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
    @SerializedName("angle")
    val angle: Double = 0.0
    @SerializedName("position_x")
    val positionX: Double = 0.0
    @SerializedName("position_y")
    val positionY: Double = 0.0
}
