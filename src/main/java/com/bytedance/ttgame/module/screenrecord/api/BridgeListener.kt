package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

/** The local editor's answer to a bridged call: a result (ret: the failure's Throwable) and progress. */
interface BridgeListener {
    fun onResult(error: GSDKError, ret: Any? = null)
    fun onProgress(progress: Float) {}
}
