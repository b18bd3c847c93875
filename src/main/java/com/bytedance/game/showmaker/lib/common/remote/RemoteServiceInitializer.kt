/*
 * Carries SDK setup across to the remote service. addParams writes the maker config, the debug and
 * offline flags, and the log implementation's class name into an intent. init reads the same keys
 * back to configure MakerGlobals and MakerInjectContainer.
 */
package com.bytedance.game.showmaker.lib.common.remote

import android.content.Context
import android.content.Intent
import android.util.Log
import com.bytedance.game.showmaker.api.core.MakerInjectContainer
import com.bytedance.game.showmaker.api.core.lib.IMakerLog
import com.bytedance.game.showmaker.api.core.model.MakerConfig
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals

object RemoteServiceInitializer {

    private const val TAG = "RemoteInitializer"
    private const val KEY_SERVICE_MAKER_CONFIG = "service_maker_config"
    private const val KEY_SERVICE_DEBUG = "service_debug"
    private const val KEY_SERVICE_SANDBOX = "service_sandbox"
    private const val KEY_SERVICE_LOG_IMPL = "service_log_impl"

    fun addParams(intent: Intent) {
        intent.putExtra(KEY_SERVICE_MAKER_CONFIG, MakerGlobals.makerConfig)
        intent.putExtra(KEY_SERVICE_DEBUG, MakerGlobals.debugMode)
        intent.putExtra(KEY_SERVICE_SANDBOX, MakerGlobals.offlineMode)
        // Only the class name is sent, so init can rebuild the logger by reflection; an empty name
        // is sent when no logger is set.
        val logImpl = MakerInjectContainer.makerLog?.javaClass?.name ?: ""
        intent.putExtra(KEY_SERVICE_LOG_IMPL, logImpl)
    }

    fun init(intent: Intent?, context: Context) {
        // Returns early when globals are already configured, so repeated calls do not overwrite
        // the existing setup.
        if (intent == null || MakerGlobals.isConfigured) {
            return
        }
        try {
            val makerConfig = intent.getSerializableExtra(KEY_SERVICE_MAKER_CONFIG) as MakerConfig
            makerConfig.context = context
            val isDebug: Boolean = intent.getBooleanExtra(KEY_SERVICE_DEBUG, false)
            val isSandbox: Boolean = intent.getBooleanExtra(KEY_SERVICE_SANDBOX, false)
            // init sdk config
            MakerGlobals.init(makerConfig)
            MakerGlobals.debugMode = isDebug
            MakerGlobals.offlineMode = isSandbox
            // The named class needs a public no-argument constructor. A failure here is caught
            // below after MakerGlobals is already initialized and its flags are set, which leaves
            // the previous logger in place.
            val log = Class.forName(intent.getStringExtra(KEY_SERVICE_LOG_IMPL) ?: "").newInstance()

            MakerInjectContainer.makerLog = (log as IMakerLog)

            Log.d(TAG, "init SDK success, makerConfig=$makerConfig, isDebug=$isDebug, isSandBox=$isSandbox")
        } catch (e: Throwable) {
            Log.e(TAG, "init SDK failed", e)
        }
    }

}
