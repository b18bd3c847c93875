package com.bytedance.ttgame.module.screenrecord.api

import android.content.Context

/**
 * Mixed into IRecordProcessService. The network and editor objects are typed Any?, so callers may
 * pass null or any type.
 */
interface IIndieProcessService {

    /**
     * indie 初始化
     *
     * @param context          上下文
     * @param iOldNetApi       旧网络库对象
     * @param veEditorService  视频编辑sdk对象
     */
    fun indieInit(
        context: Context,
        iOldNetApi: Any?,
        veEditorService: Any?,
    )

    /**
     * 设置 token 无效指令的回调
     *
     * @param callback token 失效回调
     */
    fun setTokenInvalidCallback(callback: TokenInvalidCallback)
}
