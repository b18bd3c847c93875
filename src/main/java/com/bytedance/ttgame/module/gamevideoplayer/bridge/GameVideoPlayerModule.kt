/*
 * Exposes the game video player to the bridge on the tunnel given at construction, and maps each
 * named bridge call to either the Unity player service or the preload service. The Unity player
 * service is resolved once, when the module is built. The preload service is looked up from
 * ModuleManager on every call, so when it is missing the preload calls do nothing and the
 * synchronous queries return fallback values. Preload results reach the caller later, as JSON sent
 * through the bridge context.
 */
package com.bytedance.ttgame.module.gamevideoplayer.bridge

import com.bytedance.ttgame.framework.gbridge.GBridgeContext
import com.bytedance.ttgame.framework.gbridge.IApplicationProvider
import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeMethod
import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeParam
import com.bytedance.ttgame.framework.gbridge.module.BaseModule
import com.bytedance.ttgame.framework.gbridge.plugin.SdkLog
import com.bytedance.ttgame.framework.gbridge.spi.ServiceManager
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService
import com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPreloadCallback
import com.bytedance.ttgame.module.gamevideoplayer.api.unityplayer.IUnityPlayerService
import org.json.JSONObject

class GameVideoPlayerModule(private val tunnel: String, private val app: IApplicationProvider) :
    BaseModule {

    /**
     * Resolved once at construction; if it is null here, the version and multiprocess queries use
     * their fallbacks for the module's whole lifetime.
     */
    private val service: IUnityPlayerService? =
        ServiceManager.get().getService(IUnityPlayerService::class.java)

    companion object {
        private const val TAG = "GameVideoPlayerModule"
    }

    override fun getBridgeTunnel(): String {
        return tunnel
    }

    @GBridgeMethod(callName = "gameVideoPlayerGetAndroidPlayerVersion", sync = true)
    fun getAndroidPlayerVersion(@GBridgeParam("graphicsApi") graphicsApi: String?): Int {
        // Any null from the let chain, such as a missing service, takes the run branch, which logs
        // the failure and yields 1; only a non-null result is logged as success.
        val playerVersion = service?.let {
            it.getPlayerVersion(graphicsApi)
        }?.also {
            SdkLog.i(TAG, "GameVideoPlayerModule getPlayerVersion for $graphicsApi: $it")
        } ?: run {
            SdkLog.i(TAG, "GameVideoPlayerModule getPlayerVersion for $graphicsApi failed")
            1
        }
        return playerVersion
    }

    @GBridgeMethod(callName = "gameVideoPlayerIsAndroidUnityPlayerMultiprocessEnable", sync = true)
    fun isUnityPlayerMultiprocessEnable(): Boolean {
        // Defaults to true when the service is missing, the same default the preload settings use
        // for their multiprocess keys.
        return service?.isUnityPlayerMultiprocessEnable() ?: true
    }

    @GBridgeMethod(callName = "gameVideoPlayerInitPreloadService")
    fun initPreloadService(@GBridgeParam("playerType") playerType: Int) {
        val preloadService =
            ModuleManager.getPublicService(IPlayerPreloadService::class.java)
        // With no preload service, nothing is initialized and nothing is reported back.
        preloadService?.apply {
            initPreloadService(app.application, playerType)
        }
    }

    @GBridgeMethod(callName = "gameVideoPlayerPreloadVideo")
    fun preloadVideo(@GBridgeParam bridgeContext: GBridgeContext,
                     @GBridgeParam("playerType") playerType: Int, @GBridgeParam("url") url: String) {
        val preloadService =
            ModuleManager.getPublicService(IPlayerPreloadService::class.java)
        // When the preload service is absent, no callback is ever sent, so a caller waiting on
        // this call gets no result.
        preloadService?.apply {
            preloadVideo(app.application, playerType, url, object :
                    IPreloadCallback {
                override fun onPreloadSuccess(url: String?, localPath: String?) {
                    // Success always reports code 0 together with the url and the cached local
                    // path.
                    bridgeContext.callBackResult(JSONObject().put("code", 0)
                        .put("url", url)
                        .put("localPath", localPath))
                }

                override fun onPreloadFailed(url: String?, code: Int, msg: String?) {
                    // Failure forwards the player's own code, and puts the message under errorMsg
                    // in place of localPath.
                    bridgeContext.callBackResult(JSONObject().put("code", code)
                        .put("url", url)
                        .put("errorMsg", msg))
                }
            })
        }
    }


    @GBridgeMethod(callName = "gameVideoPlayerGetVideoLocalFile", sync = true)
    fun getVideoLocalFile(@GBridgeParam("playerType") playerType: Int, @GBridgeParam("url") url: String): String? {
        val preloadService =
            ModuleManager.getPublicService(IPlayerPreloadService::class.java)
        // Returns the cached file's path, or null when the service is missing or has no file for
        // the url.
        return preloadService?.getVideoLocalFile(
            app.application, playerType, url)?.path
    }

    @GBridgeMethod(callName = "gameVideoPlayerGetPreloadProgress", sync = true)
    fun getPreloadProgress(@GBridgeParam("playerType") playerType: Int, @GBridgeParam("url") url: String): String {
        val preloadService =
            ModuleManager.getPublicService(IPlayerPreloadService::class.java)
        // Progress is returned as Float.toString text; a missing service yields "0.0", the text of
        // 0f.
        return preloadService?.getPreloadProgress(
            app.application, playerType, url)?.toString() ?: 0f.toString()
    }

    @GBridgeMethod(callName = "gameVideoPlayerClearPreloadCache")
    fun clearPreloadCache(@GBridgeParam("playerType") playerType: Int) {
        val preloadService =
            ModuleManager.getPublicService(IPlayerPreloadService::class.java)
        preloadService?.apply {
            clearPreloadCache(app.application, playerType)
        }
    }
}
