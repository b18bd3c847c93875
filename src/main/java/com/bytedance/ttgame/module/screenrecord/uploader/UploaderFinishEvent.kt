/*
 * Data class carrying the IBaseUploader that a finish notice refers to.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

data class UploaderFinishEvent(
    val uploader: IBaseUploader
)
