package com.bytedance.ttgame.module.screenrecord.uploader.model

/** Picture upload settings from the picture upload signature. */
data class PictureUploadConfig(val region: String)
