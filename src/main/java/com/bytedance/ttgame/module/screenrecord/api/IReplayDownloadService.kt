package com.bytedance.ttgame.module.screenrecord.api

import android.content.Context

import com.bytedance.ttgame.framework.module.spi.IModuleApi

/***
 * Java 可调用的下载相关SDK接口
 * */
interface IReplayDownloadService : IModuleApi {
    /**
     * 判断sdk以下载的角度是否支持
     */
    fun isSupportDownload(): Boolean

    /**
     * 下载器的实现句柄
     *
     * @param url               下载的主URL，用于预览时使用（必要条件）
     * @param coverUrl          封面的url，用于预览时显示封面（可选）
     * @param videoFileInfo     下载结构所在的封装（可选）
     * @param innerResDownload  是否为内部资源下载
     */
    fun obtainHandler(
        context: Context,
        url: String,
        coverUrl: String,
        videoFileInfo: VideoFileInfo,
        innerResDownload: Boolean
    ): IVideoDownloadHandler?

}
