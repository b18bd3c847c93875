package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

/***
 * 下载素材资源的回调
 * */
interface IDownloadMaterialCallback : IProgressable {

    /**
     * 下载成功
     */
    fun onSuccess()

    /**
     * 下载失败
     */
    fun onError(gsdkError: GSDKError)
}
