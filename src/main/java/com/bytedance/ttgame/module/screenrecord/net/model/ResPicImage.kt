/*
 * Gson model of one image layer: its id, url, image type, scale, source, version, angle and x/y
 * position. A missing JSON key leaves the initializer in place, such as a scale of 0.1 and a type
 * of png.
 */
package com.bytedance.ttgame.module.screenrecord.net.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ResPicImage : Serializable {
    @SerializedName("id")
    val id: String = ""

    @SerializedName("url")
    val url: String = ""

    @SerializedName("image_type")
    val imageType: String = "png"

    @SerializedName("scale")
    val scale: Double = 0.1

    @SerializedName("source")
    val source: Int = 0

    @SerializedName("version")
    val version: Int = 0

    @SerializedName("angle")
    val angle: Double = 0.0

    @SerializedName("position_x")
    val positionX: Double = 0.0
    @SerializedName("position_y")
    val positionY: Double = 0.0

}
