/*
 * Holds the settings for editing a cover, read through Gson keys: the canvas size, the image type,
 * the canvas time, and the lists of image and text layers. It also carries two local paths that
 * the code sets. The class is Serializable, so it can be passed in a Java serialization stream.
 */
package com.bytedance.ttgame.module.screenrecord.process.local.resource.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

internal class CoverEditInfo : Serializable {
    @SerializedName("sdk_version")
    var sdkVersion: Int = 0
        private set

    @SerializedName("width")
    val width: Int = 1280

    @SerializedName("height")
    val height: Int = 720

    @SerializedName("image_type")
    val imageType: String = "jpg"

    @SerializedName("canvas_time")
    var canvasTime: Double = 0.0

    @SerializedName("image")
    val imageList: List<ResCoverImage> = ArrayList()

    @SerializedName("text")
    val textList: List<ResCoverText> = ArrayList()

    var videoPath: String = ""
    var sourceCoverPath: String = ""
    override fun toString(): String {
        return "CoverEditInfo(sdkVersion=$sdkVersion, width=$width, height=$height, imageType='$imageType', " +
                "canvasTime=$canvasTime, imageList=$imageList, textList=$textList, " +
                "videoPath='$videoPath', sourceCoverPath='$sourceCoverPath')"
    }
}
