/*
 * An image uploader set up by init, run by start and stopped by close, exposing duration, total
 * size and per-file success.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

import com.bytedance.ttgame.module.screenrecord.uploader.model.PictureUploadConfig

interface IBaseUploader {
    val duration: Long
    val totalFileSize: Long
    fun start()
    fun limitSpeed()
    fun close()

    fun init(uploadHandler: IUploadHandler?, fileList: List<String>, config: PictureUploadConfig, serverParams: String)

    var isClosed: Boolean

    val fileStatusMap: Map<String, Boolean>
}
