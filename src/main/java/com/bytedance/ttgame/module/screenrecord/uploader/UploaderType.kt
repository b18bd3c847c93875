package com.bytedance.ttgame.module.screenrecord.uploader

/**
 * 上传类型
 */
enum class UploaderType {
    /**
     * 图文v1
     */
    V1_PICTURE,

    /**
     * 图文v2
     */
    V2_PICTURE
}
