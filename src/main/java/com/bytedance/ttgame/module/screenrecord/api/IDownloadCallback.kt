package com.bytedance.ttgame.module.screenrecord.api

/**
 * 下载回调
 * */
interface IDownloadCallback {

    /**
     * 下载成功后的回调
     * @param statusInfo 下载信息的封装节点
     * */
    fun onSuccess(statusInfo: VideoStatusInfo)

    /**
     * 下载失败后的回调
     * @param statusInfo 下载信息的封装节点
     * */
    fun onFailed(statusInfo: VideoStatusInfo)

    /**
     * 下载进度回调
     * @param statusInfo 下载信息的封装节点
     * */
    fun onProgress(statusInfo: VideoStatusInfo)

    /**
     * 当调用了删除接口时会回调
     * @param statusInfo 下载信息的封装节点
     * */
    fun onDeleted(statusInfo: VideoStatusInfo)
}
