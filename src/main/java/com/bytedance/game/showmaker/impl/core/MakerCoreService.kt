/*
 * Implements IMakerCoreService by writing flags, tokens and callbacks into MakerGlobals and
 * passing start-up work to the settings, app-log and monitor helpers. Both init paths run setUp
 * first, may then fetch server settings, and start AppLogHelper last. This puts globals, cached
 * settings and injected services in place before either network step. monitorEvent forwards to the
 * injected IMakerSlardar and drops the event when none is set.
 */
package com.bytedance.game.showmaker.impl.core

import com.bytedance.game.showmaker.api.core.IMakerCoreService
import com.bytedance.game.showmaker.api.core.MakerInjectContainer
import com.bytedance.game.showmaker.api.core.model.IIndieCallback
import com.bytedance.game.showmaker.api.core.model.MakerAuthType
import com.bytedance.game.showmaker.api.core.model.MakerConfig
import com.bytedance.game.showmaker.api.core.model.MakerTokenInvalidCallback
import com.bytedance.game.showmaker.impl.core.applog.MakerAppLogImpl
import com.bytedance.game.showmaker.impl.core.download.MakerDownloadImpl
import com.bytedance.game.showmaker.lib.common.MakerSettingsManager
import com.bytedance.game.showmaker.lib.common.helper.AppLogHelper
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog
import com.bytedance.game.showmaker.lib.common.monitor.MonitorReporter
import org.json.JSONObject

/**
 * The core service MakerServiceManager creates by name: init sets up the globals, the cached and
 * (if asked) the server settings, the app log with its device id, downloads and monitoring.
 */
class MakerCoreService : IMakerCoreService {

    override fun setDebug(debug: Boolean) {
        MakerGlobals.debugMode = debug
    }

    override fun setSandbox(isSandBox: Boolean) {
        MakerGlobals.offlineMode = isSandBox
    }

    /** The callback gets the device id the app log resolves. */
    override fun init(config: MakerConfig, callback: IIndieCallback<String>?) {
        // setUp runs before the settings request and the app log, so the globals and cached
        // settings are already loaded from config.
        setUp(config)
        MakerSettingsManager.requestSettings(config)
        AppLogHelper.init(callback)
    }

    override fun initByGSDK(config: MakerConfig?, authType: MakerAuthType?, needRequestSettings: Boolean) {
        // A null config logs an error and returns before any global is touched, so authType is not
        // changed either.
        if (config == null) {
            ShowMakerLog.logError("initByGSDK: config is null")
            return
        }
        // A null authType keeps whatever MakerGlobals.authType already holds.
        if (authType != null) {
            MakerGlobals.authType = authType
        }
        setUp(config)
        if (needRequestSettings) {
            MakerSettingsManager.requestSettings(config)
        }
        // No callback is passed on this path, so the resolved device id is not handed back to the
        // caller.
        AppLogHelper.init(null)
    }

    private fun setUp(config: MakerConfig) {
        MakerGlobals.init(config)
        MakerSettingsManager.loadSettingsFromSp()
        // Defaults are installed only when the host has not injected its own, so a second setUp
        // keeps the first instance.
        if (MakerInjectContainer.getMakerAppLog() == null) {
            MakerInjectContainer.setMakerAppLog(MakerAppLogImpl())
        }
        if (MakerInjectContainer.getMakerDownload() == null) {
            MakerInjectContainer.setMakerDownload(MakerDownloadImpl())
        }
        MonitorReporter.initSlardar()
    }

    override fun updateAccessToken(accessToken: String?) {
        // A null token is stored as an empty string, so this method never sets
        // MakerGlobals.authToken to null.
        MakerGlobals.authToken = accessToken ?: ""
    }

    override fun updateRegion(region: Int) {
        MakerGlobals.region = region
    }

    override fun setTokenInvalidCallback(callback: MakerTokenInvalidCallback?) {
        MakerGlobals.tokenInvalidCallback = callback
    }

    override fun monitorEvent(serviceName: String?, category: JSONObject?, metric: JSONObject?, extra: JSONObject?) {
        MakerInjectContainer.getMakerSlardar()?.monitorEvent(serviceName, category, metric, extra)
    }

    /**
     * Only writes a debug log. No other state changes on game start or stop.
     */
    override fun onGameStart() {
        ShowMakerLog.logDebug("onGameStart")
    }

    override fun onGameStop() {
        ShowMakerLog.logDebug("onGameStop")
    }
}
