package com.bytedance.ttgame.module.screenrecord.uploader.self

import android.os.Handler
import android.os.Looper
import com.bytedance.ttgame.module.screenrecord.net.ProcessSettings
import com.bytedance.ttgame.module.screenrecord.uploader.IVideoUploader
import com.bytedance.ttgame.module.screenrecord.uploader.IVideoUploaderListener
import com.bytedance.ttgame.module.screenrecord.uploader.model.VideoUploadConfig
import com.bytedance.ttgame.module.screenrecord.uploader.self.task.BaseUploadTask
import com.bytedance.ttgame.module.screenrecord.uploader.self.task.DirectUploadTask
import com.bytedance.ttgame.module.screenrecord.uploader.self.task.slice.SliceUploadTask
import com.bytedance.ttgame.module.screenrecord.uploader.self.utils.FileTypeUtils
import java.io.File

/**
 * 视频上传实现。
 * 支持分片和直传两种方式。
 */
class SelfVideoUploader : IVideoUploader {
    private var uploadTask: BaseUploadTask? = null
    /** The listener of a file whose format init rejected; start reports the rejection to it. */
    private var rejectedListener: IVideoUploaderListener? = null

    override fun init(
        config: VideoUploadConfig,
        serverParams: String,
        index: Int,
        file: File,
        listener: IVideoUploaderListener
    ) {
        // Only the first init takes effect; later calls keep the existing task.
        if (uploadTask != null) {
            return
        }

        // 根据文件类型和大小判断采用哪种方式上传
        val isRightFormat = if (ProcessSettings.checkUploadFileType()) {
            FileTypeUtils.isMP4(file) || FileTypeUtils.isMKV(file)
        } else {
            true
        }
        // A rejected format leaves uploadTask null, so stop and close do nothing and start reports
        // the error.
        if (!isRightFormat) {
            rejectedListener = listener
            return
        }
        // Files of at least two slices are sliced: with sliceSize 4 MiB, 8 MiB is sliced and 7 MiB
        // goes direct. Without sliceSize, only an empty file is sliced.
        val sliceSize = config.sliceSize?.toLong() ?: file.length()
        val sliceCnt = 2
        uploadTask = if (file.length() >= sliceCnt * sliceSize) {
            SliceUploadTask(config, file, listener)
        } else {
            DirectUploadTask(config, file, listener)
        }
    }

    override fun start() {
        // Reported on the main thread as a task reports, with the layout of its codes: an unknown
        // upload type (1) failing at the init stage (1) gives 110000.
        rejectedListener?.let { Handler(Looper.getMainLooper()).post { it.onError(110000L) } }
        uploadTask?.start()
    }

    override fun stop() {
        uploadTask?.stop()
    }

    override fun close() {
        uploadTask?.close()
    }

    override fun setUploadSpeed(uploadSpeed: Int) {
        // self uploader not support
    }
}
