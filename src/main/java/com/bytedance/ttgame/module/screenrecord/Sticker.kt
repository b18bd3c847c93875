/*
 * Describes one overlay sticker as read by Gson, where SerializedName ties each JSON key to its
 * property, so properties can be renamed but keys cannot.
 */
package com.bytedance.ttgame.module.screenrecord

import com.google.gson.annotations.SerializedName

/**
 * textColor and anchorPorint are arrays, so the generated equals and hashCode compare them by
 * reference, not by content.
 */
data class Sticker (
        @SerializedName("stickerType") val type: Int,
        @SerializedName("picName") val picName: String?,
        @SerializedName("textContent") val textContent: String?,
        @SerializedName("textColor") val textColor: FloatArray?,
        @SerializedName("textFontSize") val fontSize: Int?,
        @SerializedName("startVideoIndex") val startVideoIndex: Int,
        @SerializedName("startTime") val startTime: Int,
        @SerializedName("endVideoIndex") val endVideoIndex: Int,
        @SerializedName("endTime") val endTime: Int,
        @SerializedName("anchor") val anchor: Int,
        @SerializedName("anchorPoint") val anchorPorint: IntArray
)
