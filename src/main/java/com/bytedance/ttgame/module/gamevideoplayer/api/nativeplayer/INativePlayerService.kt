/*
 * Module service for native games that creates a floating video player on an activity from a style
 * type and a starting window position.
 */
package com.bytedance.ttgame.module.gamevideoplayer.api.nativeplayer

import android.app.Activity
import com.bytedance.ttgame.framework.module.spi.IModuleApi

/**
 * 原生播放
 *
 * 若原生游戏需要播放可使用原生播放器。
 */
interface INativePlayerService : IModuleApi {
    fun createFloatingPlayer(
        styleType: Int,
        activity: Activity,
        windowInitialX: Int,
        windowInitialY: Int
    ): IFloatingPlayer
}
