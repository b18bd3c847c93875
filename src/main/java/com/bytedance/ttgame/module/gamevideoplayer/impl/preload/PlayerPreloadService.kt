/*
 * Serves preload requests by delegating each one to a PreloadManager-backed PreloadService fetched
 * from PreloadServiceRegistry, with playerType deciding which multiprocess setting governs the
 * lookup. Every public method brackets its delegation with onApiEnter and onApiExit calls, whose
 * descriptor strings name the module, interface, class, method, parameter types and return type.
 * Initialization sets the maximum cache size from PreloadSettings. Preload outcomes flow back
 * through a private adapter that forwards them to the caller's IPreloadCallback.
 */
package com.bytedance.ttgame.module.gamevideoplayer.impl.preload

import android.content.Context
import com.bytedance.gmvideoplayer.core.impl.PreloadServiceRegistry
import com.bytedance.gmvideoplayer.player.base.preload.PreloadCallback
import com.bytedance.gmvideoplayer.player.base.preload.PreloadConfig
import com.bytedance.gmvideoplayer.player.base.preload.PreloadService
import com.bytedance.gmvideoplayer.player.ttplayer.PreloadManager
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService
import com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPreloadCallback
import gsdk.impl.gamevideoplayer.preload.PreloadSettings
import java.io.File

class PlayerPreloadService : IPlayerPreloadService {

    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    override fun initPreloadService(context: Context, playerType: Int) {
        moduleApiMonitor.onApiEnter("gamevideoplayer:impl:preload",
            "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService",
            "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService",
            "initPreloadService",
            arrayOf("android.content.Context", "int"),
            "void")

        // The config gets null as its first argument, and a cache size read from the
        // "preload_max_cache_size" setting with 300 * 1024 * 1024 passed as the default.
        val preConfig = PreloadConfig(
            null,
            PreloadSettings.get(PreloadSettings.getInstance(), "preload_max_cache_size", 300 * 1024 * 1024)
        )
        // Like every other method, this fetches the service fresh instead of keeping it in a
        // field, so init targets whichever service playerType and the current setting select.
        getPreloadService(context, playerType).init(context, preConfig)

        moduleApiMonitor.onApiExit("gamevideoplayer:impl:preload",
            "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService",
            "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService",
            "initPreloadService",
            arrayOf("android.content.Context", "int"),
            "void")
    }

    override fun preloadVideo(context: Context, playerType: Int, url: String?, callback: IPreloadCallback?) {
        moduleApiMonitor.onApiEnter("gamevideoplayer:impl:preload",
            "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService",
            "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService",
            "preloadVideo",
            arrayOf("android.content.Context", "int", "java.lang.String", "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPreloadCallback"),
            "void")

        // The adapter is created even for a null callback, so the underlying service always
        // receives a PreloadCallback, and the events are dropped inside the adapter.
        getPreloadService(context, playerType).preload(url, PreloadCallbackAdapter(callback))

        moduleApiMonitor.onApiExit("gamevideoplayer:impl:preload",
            "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService",
            "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService",
            "preloadVideo",
            arrayOf("android.content.Context", "int", "java.lang.String", "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPreloadCallback"),
            "void")
    }

    override fun getVideoLocalFile(context: Context, playerType: Int, url: String?): File? {
        moduleApiMonitor.onApiEnter("gamevideoplayer:impl:preload",
            "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService",
            "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService",
            "getVideoLocalFile",
            arrayOf("android.content.Context", "int", "java.lang.String"),
            "java.io.File")

        // A null path from the service gives a null File; a non-null path is wrapped without any
        // check that the file exists.
        val localFile = getPreloadService(context, playerType).getLocalFilePath(url)?.let {
            File(it)
        }

        moduleApiMonitor.onApiExit("gamevideoplayer:impl:preload",
            "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService",
            "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService",
            "getVideoLocalFile",
            arrayOf("android.content.Context", "int", "java.lang.String"),
            "java.io.File")

        return localFile
    }

    override fun getPreloadProgress(context: Context, playerType: Int, url: String?): Float {
        moduleApiMonitor.onApiEnter("gamevideoplayer:impl:preload",
            "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService",
            "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService",
            "getPreloadProgress",
            arrayOf("android.content.Context", "int", "java.lang.String"),
            "float")

        // Passed back unchanged between the monitor calls; the bridge module turns it into text.
        val preloadProgress = getPreloadService(context, playerType).getPreloadProgress(url)

        moduleApiMonitor.onApiExit("gamevideoplayer:impl:preload",
            "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService",
            "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService",
            "getPreloadProgress",
            arrayOf("android.content.Context", "int", "java.lang.String"),
            "float")

        return preloadProgress
    }

    override fun clearPreloadCache(context: Context, playerType: Int) {
        moduleApiMonitor.onApiEnter("gamevideoplayer:impl:preload",
            "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService",
            "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService",
            "clearPreloadCache",
            arrayOf("android.content.Context", "int"),
            "void")

        // Only the cache of the service selected by playerType is cleared.
        getPreloadService(context, playerType).clearCache()

        moduleApiMonitor.onApiExit("gamevideoplayer:impl:preload",
            "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService",
            "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService",
            "clearPreloadCache",
            arrayOf("android.content.Context", "int"),
            "void")
    }

    /**
     * Picks the multiprocess flag from the settings by playerType, then asks the registry for a
     * PreloadManager service with that flag. For example, playerType 1 reads
     * enable_floating_player_multiprocess, while 0, 2 or any other value reads
     * enable_unity_player_multiprocess; both keys default to true.
     */
    private fun getPreloadService(context: Context, playerType: Int): PreloadService {
        val enableMultiProcessPreload = when (playerType) {
            1 -> PreloadSettings.get(PreloadSettings.getInstance(),
                "enable_floating_player_multiprocess", true)
            else -> PreloadSettings.get(PreloadSettings.getInstance(),
                "enable_unity_player_multiprocess", true)
        }
        // A null from the registry throws NullPointerException here, and the exception escapes the
        // calling public method before its onApiExit call runs.
        return PreloadServiceRegistry.getService(context,
            PreloadManager::class.java, enableMultiProcessPreload)!!
    }

    /**
     * Bridges the player library's PreloadCallback to the module's IPreloadCallback. It renames
     * onPreloadError to onPreloadFailed and passes the url, code and message through untouched;
     * with a null callback, both events are ignored.
     */
    private class PreloadCallbackAdapter(private val callback: IPreloadCallback?) : PreloadCallback {
        override fun onPreloadSuccess(url: String?, localPath: String?) {
            callback?.onPreloadSuccess(url, localPath)
        }

        override fun onPreloadError(url: String?, code: Int, msg: String?) {
            callback?.onPreloadFailed(url, code, msg)
        }
    }
}
