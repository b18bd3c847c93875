package com.bytedance.ttgame.module.share

import com.bytedance.ttgame.framework.module.spi.IModuleApi

/** TikTok share: registers its bridge module with the RN engine. */
interface ITiktokShareService : IModuleApi {
    fun initTiktokShareModule()
}
