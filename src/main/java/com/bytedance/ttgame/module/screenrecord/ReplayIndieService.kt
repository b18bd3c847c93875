/*
 * Sets up the screen-record module for a game that runs it on its own, authorising with the game's
 * access token and pointing every network client at ChannelConstants.GSDK_SERVER_URL. init fills
 * ReplayManager's global settings and inner config, wraps one Retrofit in an IRetrofit and hands
 * it to the share, record-process and maker network layers. It then starts the maker core, whose
 * callback finishes init. The region field is shared state: the inner config reads it on each
 * access, so updateRegion changes what later requests see. The other setters forward a flag or
 * token to ReplayManager and the maker services.
 */
package com.bytedance.ttgame.module.screenrecord

import com.bytedance.game.showmaker.api.core.IMakerCoreService
import com.bytedance.game.showmaker.api.core.MakerInjectContainer
import com.bytedance.game.showmaker.api.core.MakerServiceManager
import com.bytedance.game.showmaker.api.core.model.MakerConfig
import com.bytedance.game.showmaker.impl.core.ttnet.IMakerTTNetApi
import com.bytedance.game.showmaker.impl.core.ttnet.MakerNetTTNetImpl
import com.bytedance.game.showmaker.lib.common.url.MakerUrlManager
import com.bytedance.retrofit2.Retrofit
import com.bytedance.ttgame.main.internal.net.IRetrofit
import com.bytedance.ttgame.module.screenrecord.api.IIndieCallback
import com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService
import com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService
import com.bytedance.ttgame.module.screenrecord.api.IReplayIndieService
import com.bytedance.ttgame.module.screenrecord.api.IReplayShareService
import com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService
import com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService
import com.bytedance.ttgame.module.screenrecord.api.ReplayConfig
import com.bytedance.ttgame.module.screenrecord.api.ReplayServiceManager
import com.bytedance.ttgame.module.screenrecord.api.TokenInvalidCallback
import com.bytedance.ttgame.module.screenrecord.lib.common.IInnerReplayConfig
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.net.ttnetimpl.INetRetrofitApi
import com.bytedance.ttgame.module.screenrecord.net.ttnetimpl.NetApiRetrofitDelegateImpl
import com.bytedance.ttgame.module.screenrecord.net.ttnetimpl.NetInnerImpl
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import org.json.JSONObject

/**
 * The module's start for a game without the GSDK (ReplayServiceManager): the same services as the
 * GSDK facade, set up from the game's ReplayConfig with indie authorisation (the game's access
 * token) and the game backend at ChannelConstants.GSDK_SERVER_URL.
 */
class ReplayIndieService : IReplayIndieService {

    /**
     * Volatile so that a write from updateRegion is seen by the inner config's region getter on
     * any thread.
     */
    @Volatile
    private var region = 0

    override fun init(config: ReplayConfig, callback: IIndieCallback<String>) {
        // A second init changes nothing: it reports success with the SDK version and ignores the
        // new config, including its region.
        if (ReplayManager.isInit()) {
            callback.onSuccess(ReplayManager.REPLAY_SDK_VERSION)
            return
        }
        region = config.region
        // Empty names keep whatever ReplayManager already holds; the same rule applies to the lib
        // loader name below.
        if (config.mainProcessName.isNotEmpty()) {
            ReplayManager.mainProcessName = config.mainProcessName
        }
        if (config.libLoaderName.isNotEmpty()) {
            ReplayManager.soLoaderName = config.libLoaderName
        }
        // Marks auth as indie; init sets no token itself, and the token reaches ReplayManager
        // through updateAccessToken.
        ReplayManager.authType = ReplayManager.AUTH_TYPE_INDIE
        // The getters read config and the region field on each access rather than copying them, so
        // a later updateRegion shows up here.
        ReplayManager.innerConfig = object : IInnerReplayConfig {
            override val host: String get() = ChannelConstants.GSDK_SERVER_URL
            override val deviceId: String get() = config.deviceId
            override val serverId: Int get() = config.serverId
            override val region: Int get() = this@ReplayIndieService.region
            override val roleId: String get() = config.roleId
            override val sdkOpenId: String get() = config.uniqueId
        }
        // One Retrofit for the server URL backs every client built below; the IRetrofit wrapper
        // only forwards create.
        val ttnet = Retrofit(ChannelConstants.GSDK_SERVER_URL)
        val retrofit = object : IRetrofit {
            override fun <T : Any?> create(service: Class<T>?): T = ttnet.create(service)
        }
        // The three nulls leave those init arguments empty, and ReplayManager's network access
        // goes through NetInnerImpl over the same retrofit.
        ReplayManager.init(config.context, ReplayManager.debug, config.appId, null, null, null, NetInnerImpl(retrofit))

        (ReplayServiceManager.getService(IReplayShareService::class.java) as ReplayShareService?)?.init(retrofit)
        // The safe call skips this step when no record-process service is registered; the editor
        // and download services are passed on even when null.
        ReplayServiceManager.getService(IRecordProcessService::class.java)?.init(
            config.context,
            NetApiRetrofitDelegateImpl(retrofit.create(INetRetrofitApi::class.java)),
            ReplayServiceManager.getService(IVEVideoEditorService::class.java),
            ReplayServiceManager.getService(IReplayDownloadService::class.java)
        )
        ReplayServiceManager.getService(ISimpleProcessService::class.java)?.apply {
            init(config.context)
            setDebug(ReplayManager.debug)
        }

        // A failing maker network setup is only logged, so init still goes on to configure and
        // start the maker core.
        try {
            MakerInjectContainer.setMakerNet(MakerNetTTNetImpl().apply {
                setRetrofit(retrofit.create(IMakerTTNetApi::class.java))
            })
        } catch (e: Throwable) {
            Util.errorLog("maker net setup failed", e)
        }
        MakerUrlManager.setGSDKHost(ChannelConstants.GSDK_SERVER_URL)
        val makerConfig = MakerConfig(
            config.context, config.appId, config.region, config.deviceId, config.uniqueId,
            config.serverId, config.roleId
        ).apply {
            // The maker side is given ShowMakerLibLoader by class name, and it shares the main
            // process name chosen above.
            libLoaderName = ShowMakerLibLoader::class.java.name
            mainProcessName = ReplayManager.mainProcessName
        }
        // With no maker core registered, init reports success with the SDK version straight away.
        val core = MakerServiceManager.getService(IMakerCoreService::class.java)
        if (core == null) {
            callback.onSuccess(ReplayManager.REPLAY_SDK_VERSION)
            return
        }
        // Init completes only here: success always reports the SDK version rather than the maker's
        // result, and a null failure message becomes empty.
        core.init(makerConfig, object : com.bytedance.game.showmaker.api.core.model.IIndieCallback<String> {
            override fun onSuccess(result: String?) {
                callback.onSuccess(ReplayManager.REPLAY_SDK_VERSION)
            }

            override fun onFailed(code: Int, errorMessage: String?) {
                callback.onFailed(code, errorMessage.orEmpty())
            }
        })
    }

    /**
     * Debug goes to ReplayManager, the maker services and the light-process service, so all three
     * agree.
     */
    override fun setDebug(debug: Boolean) {
        ReplayManager.debug = debug
        MakerServiceManager.setDebug(debug)
        ReplayServiceManager.getService(ISimpleProcessService::class.java)?.setDebug(debug)
    }

    override fun setSandbox(enable: Boolean) {
        ReplayManager.isSandbox = enable
        MakerServiceManager.setSandbox(enable)
    }

    /**
     * Updates the field the inner config reads, then the maker core if one is registered.
     */
    override fun updateRegion(region: Int) {
        this.region = region
        MakerServiceManager.getService(IMakerCoreService::class.java)?.updateRegion(region)
    }

    /**
     * Stored in ReplayManager and forwarded to the maker core when present.
     */
    override fun updateAccessToken(token: String) {
        ReplayManager.indieAccessToken = token
        MakerServiceManager.getService(IMakerCoreService::class.java)?.updateAccessToken(token)
    }

    override fun monitorEvent(serviceName: String, category: JSONObject, metric: JSONObject, extra: JSONObject) {
        ReplayManager.monitorEvent(serviceName, category, metric, extra)
    }

    /**
     * Does nothing when no record-process service is registered.
     */
    override fun setTokenInvalidCallback(callback: TokenInvalidCallback) {
        ReplayServiceManager.getService(IRecordProcessService::class.java)?.setTokenInvalidCallback(callback)
    }
}
