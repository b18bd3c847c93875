package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

/**
 * 刷新进度的回调
 * */
interface IProgressCallback {

    /**
     * 返回刷新进度的消息
     * */
    fun onResult(gsdkError: GSDKError, aliasId: String = "", progress: Float = 0f)
}
