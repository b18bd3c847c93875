/*
 * A single-file video uploader set up by init with config, speed cap and listener, then started,
 * stopped, throttled or closed.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

import com.bytedance.ttgame.module.screenrecord.uploader.model.VideoUploadConfig

import java.io.File

interface IVideoUploader {
    fun init(
        config: VideoUploadConfig, serverParams: String, uploadMaxSpeed: Int, file: File, callback: IVideoUploaderListener
    )

    fun setUploadSpeed(speed: Int)

    fun start()

    fun stop()

    fun close()
}
