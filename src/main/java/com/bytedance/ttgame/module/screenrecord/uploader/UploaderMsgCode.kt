package com.bytedance.ttgame.module.screenrecord.uploader

/**
 * 消息码
 */
object UploaderMsgCode {

    /**
     * 文件上传单个文件进度
     */
    const val MSG_SINGLE_PROGRESS = 1

    /**
     * 单个文件上传成功
     */
    const val MSG_FILE_FINISH = 2

    /**
     * 单个文件上传失败
     */
    const val MSG_ERROR = 3

    /**
     * 日志
     */
    const val MSG_LOG = 4

    /**
     * 全部文件上传成功
     */
    const val MSG_UPLOADER_FINISH = 5
}
