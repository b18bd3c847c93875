package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

/**
 * Result of requestNeedUpdate; size is reported together with the flag.
 */
interface INeedUpdateCallback {
    /**
     * @param needUpdate 客户端存储版本是否需要更新，true：需要更新，false：不需要更新
     * @param size 大小
     * */
    fun onResult(needUpdate: Boolean, size: Long)

    /**
     * Failure path of the update check, carrying a GSDKError.
     */
    fun onError(gsdkError: GSDKError)
}
