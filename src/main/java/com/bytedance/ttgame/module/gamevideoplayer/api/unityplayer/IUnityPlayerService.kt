package com.bytedance.ttgame.module.gamevideoplayer.api.unityplayer

import com.bytedance.ttgame.framework.module.spi.IModuleApi

/**
 * What the Unity side asks before it plays video through the native player: which player version
 * serves its graphics API, and whether players run in the player process.
 */
interface IUnityPlayerService : IModuleApi {
    fun getPlayerVersion(graphicsApi: String?): Int

    fun isUnityPlayerMultiprocessEnable(): Boolean
}
