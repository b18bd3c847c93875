package com.bytedance.ttgame.module.screenrecord.api

import android.content.Context

/**
 * Mixed into ISimpleProcessService, which also declares its own init(context).
 */
interface IIndieSimpleService {

    /**
     * indie 初始化
     *
     * @param context 上下文
     */
    fun indieInit(context: Context)
}
