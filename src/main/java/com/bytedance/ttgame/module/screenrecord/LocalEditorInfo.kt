/*
 * Gson-mapped editor description with an SDK version, video, bgm, image and text lists, and
 * dimensions; the lists default to empty, while width and height have no default.
 */
package com.bytedance.ttgame.module.screenrecord

import com.google.gson.annotations.SerializedName

data class LocalEditorInfo(
    @SerializedName("sdk_version")
    val sdkVersion: Long = 0,

    @SerializedName("video")
    val videoList: List<EditorVideo> = emptyList(),

    @SerializedName("bgm")
    val bgmList: List<EditorBGM> = emptyList(),

    @SerializedName("image")
    val imageList: List<EditorImage> = emptyList(),

    @SerializedName("text")
    val textList: List<EditorText> = emptyList(),

    @SerializedName("width")
    var width: Int,

    @SerializedName("height")
    var height: Int,
)
