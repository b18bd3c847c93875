package com.bytedance.ttgame.module.screenrecord.api

/**
 * 回调指令服务
 */
interface IIndieCloudService {
    /**
     * 设置 token 无效指令的回调
     *
     * @param callback token 失效回调
     */
    fun setTokenInvalidCallback(callback: TokenInvalidCallback)
}
