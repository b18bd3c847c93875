/*
 * Describes one image layer of a cover as Gson maps it: its origin (id, source, url, version), its
 * format, and its placement as position, scale and angle. imagePath is not mapped by a key and is
 * filled in by code, while buildImagePath derives a local file name from the layer's fields.
 */
package com.bytedance.ttgame.module.screenrecord.process.local.resource.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

internal class ResCoverImage : Serializable {
    @SerializedName("id")
    val id: String = ""

    @SerializedName("source")
    var source: Int = 0
        private set

    @SerializedName("url")
    val url: String = ""

    @SerializedName("version")
    var version: Int = 0
        private set

    @SerializedName("image_type")
    val imageType: String = "png"

    @SerializedName("position_x")
    var positionX: Double = 0.0
        private set

    @SerializedName("position_y")
    var positionY: Double = 0.0
        private set

    @SerializedName("scale")
    val scale: Double = 0.1

    @SerializedName("angle")
    var angle: Double = 0.0
        private set

    var imagePath: String = ""

    /**
     * With dir "/d", source 2, id "a" and the default imageType, this returns "/d/image_2_a.png";
     * dir is used exactly as given.
     */
    fun buildImagePath(dir: String): String {
        return "$dir/image_${source}_${id}.${imageType}"
    }

    override fun toString(): String {
        return "ResCoverImage(id='$id', source=$source, url='$url', version=$version, imageType='$imageType', " +
                "positionX=$positionX, positionY=$positionY, scale=$scale, angle=$angle, imagePath='$imagePath')"
    }
}
