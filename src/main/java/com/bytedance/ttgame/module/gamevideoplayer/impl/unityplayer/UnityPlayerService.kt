/*
 * Answers the Unity side's two questions without keeping any state. The version is computed from
 * the graphics API string on each call, and the multiprocess flag is read from PreloadSettings on
 * each call. Each method reports its entry and exit to moduleApiMonitor.
 */
package com.bytedance.ttgame.module.gamevideoplayer.impl.unityplayer

import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.gamevideoplayer.api.unityplayer.IUnityPlayerService
import gsdk.impl.gamevideoplayer.preload.PreloadSettings

/**
 * Version 2 is the texture player (NativeDemandPlayer), which renders for OpenGL ES and Vulkan;
 * any other graphics API keeps version 1. The multiprocess flag is the preload settings' Unity
 * flag (default true).
 */
class UnityPlayerService : IUnityPlayerService {

    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    override fun getPlayerVersion(graphicsApi: String?): Int {
        moduleApiMonitor.onApiEnter(MODULE, API, IMPL, "getPlayerVersion", arrayOf("java.lang.String"), "int")
        // The match ignores case and checks only the start of the string: "OpenGLES3" becomes
        // "opengles3" and gives 2, "Vulkan" gives 2, "Metal" gives 1, and null becomes empty and
        // gives 1.
        val api = graphicsApi?.lowercase() ?: ""
        val version = if (api.startsWith("opengl") || api.startsWith("vulkan")) 2 else 1
        moduleApiMonitor.onApiExit(MODULE, API, IMPL, "getPlayerVersion", arrayOf("java.lang.String"), "int")
        return version
    }

    override fun isUnityPlayerMultiprocessEnable(): Boolean {
        moduleApiMonitor.onApiEnter(MODULE, API, IMPL, "isUnityPlayerMultiprocessEnable", arrayOf(), "boolean")
        val enabled = PreloadSettings.get(PreloadSettings.getInstance(), "enable_unity_player_multiprocess", true)
        moduleApiMonitor.onApiExit(MODULE, API, IMPL, "isUnityPlayerMultiprocessEnable", arrayOf(), "boolean")
        return enabled
    }

    private companion object {
        const val MODULE = "gamevideoplayer:impl:unityplayer"
        const val API = "com.bytedance.ttgame.module.gamevideoplayer.api.unityplayer.IUnityPlayerService"
        const val IMPL = "com.bytedance.ttgame.module.gamevideoplayer.impl.unityplayer.UnityPlayerService"
    }
}
