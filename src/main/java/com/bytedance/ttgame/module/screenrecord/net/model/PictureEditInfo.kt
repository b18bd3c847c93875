/*
 * Gson model of an edited picture: its canvas time and size, its image type, and its lists of
 * image and text layers. Each field is bound to its JSON key and keeps its initializer when that
 * key is absent.
 */
package com.bytedance.ttgame.module.screenrecord.net.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PictureEditInfo : Serializable {
    @SerializedName("canvas_time")
    val canvasTime: Double = 0.0

    @SerializedName("width")
    val width: Int = 0

    @SerializedName("height")
    val height: Int = 0

    @SerializedName("sdk_version")
    val sdkVersion: Int = 0

    @SerializedName("image_type")
    val imageType: String = "jpg"

    @SerializedName("image")
    val imageList: List<ResPicImage> = mutableListOf()

    @SerializedName("text")
    val textList: List<ResPicText> = mutableListOf()
}
