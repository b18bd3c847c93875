/*
 * Registers the device with the device-register library and reports the resulting device id to one
 * caller callback, and exposes the ids and header bundle it produces. initWithDeviceId answers at
 * once when the manager is already initialised; otherwise it installs a listener, arms a 30-second
 * main-thread timeout and configures the library through initAppLog. Listener events go through
 * initAfterDidReady, which moves to the main thread before completeInit. As a result, completeInit
 * and the timeout both run on the main looper and share the initDone flag: whichever runs first
 * decides the outcome, and the other does nothing. The nested adapters connect the library's
 * logger, network and app-info interfaces to the app's own helpers.
 */
package com.bytedance.game.showmaker.impl.core.applog

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import com.bytedance.common.utility.Logger
import com.bytedance.common.utility.k
import com.bytedance.game.showmaker.api.core.model.IIndieCallback
import com.bytedance.game.showmaker.api.core.model.MakerConfig
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals
import com.bytedance.game.showmaker.lib.common.helper.MakerNetHelper
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog
import com.ss.android.common.applog.NetUtil
import com.ss.android.deviceregister.DeviceRegisterInitiator
import com.ss.android.deviceregister.DeviceRegisterManager
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic

/**
 * DeviceRegisterManager wrapper: registers the device and reports the device id.
 */
object DeviceRegisterBootstrap {

    private val TAG = ShowMakerLog.withTag("DeviceManager")

    /**
     * Passed to onFailed both when the timeout fires and when an already-initialised manager
     * yields no id.
     */
    private const val DID_TIMEOUT_ERROR_CODE = -901002
    private const val DID_TIMEOUT_MILLIS = 30000L

    /**
     * Set by compareAndSet, so only the first initWithDeviceId call made before the manager is
     * initialised installs the listener and timer; nothing here clears it.
     */
    private val registering = AtomicBoolean(false)
    private var appLogInitialized = false
    /**
     * Read and written only on the main thread, by the timeout runnable and completeInit, so the
     * caller gets at most one outcome.
     */
    private var initDone = false
    /**
     * Bound to the main looper; the timeout and the hop away from background listener threads are
     * both posted here.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var timeoutRunnable: Runnable? = null
    private var deviceRegisterListener: DeviceRegisterManager.a_2? = null

    fun getDeviceId(): String? = DeviceRegisterManager.getDeviceId()

    fun getInstallId(): String? = DeviceRegisterManager.getInstallId()

    fun getDeviceInfoBundle(): Bundle = AppLogParams.getCustomHeaders()

    /**
     * Rebuilds the custom headers held by AppLogParams.
     */
    fun release() {
        AppLogParams.refreshCustomHeaders()
    }

    @JvmStatic
    fun initWithDeviceId(app: Context, callback: IIndieCallback<String>?) {
        // libraryLoader may be null, in which case no native library is loaded.
        MakerGlobals.libraryLoader?.loadLibrary("Encryptor")

        // An already-initialised manager is answered synchronously, with no listener and no
        // timeout.
        if (DeviceRegisterManager.hasInit()) {
            val did = getDeviceId() ?: ""
            // The backup id is consulted only when the primary id is empty.
            val iid = if (did.isEmpty()) (DeviceRegisterManager.getDeviceIdWithBackup() ?: "") else did
            if (iid.isNotEmpty()) {
                callback?.onSuccess(getDeviceId() ?: "")
            } else {
                callback?.onFailed(DID_TIMEOUT_ERROR_CODE, "did get failed")
            }
            return
        }

        if (registering.compareAndSet(false, true)) {
            // Any of three library events can deliver the id; each goes through initAfterDidReady,
            // and completeInit drops repeats after the first result.
            deviceRegisterListener = object : DeviceRegisterManager.a_2 {
                override fun onDeviceRegistrationInfoChanged(did: String, iid: String) {
                    if (did.isNotEmpty()) {
                        initAfterDidReady(did, callback)
                    }
                }

                // Reads the id from the manager rather than from the arguments; if it is empty,
                // completeInit ignores it.
                override fun onRemoteConfigUpdate(success: Boolean, noPreviousDid: Boolean) {
                    if (success) {
                        initAfterDidReady(DeviceRegisterManager.getDeviceId(), callback)
                    }
                }

                override fun onDidLoadLocally(success: Boolean) {
                    if (success) {
                        initAfterDidReady(DeviceRegisterManager.getDeviceId(), callback)
                    }
                }
            }
            DeviceRegisterManager.addOnDeviceConfigUpdateListener(deviceRegisterListener)

            // Runs on the main thread after DID_TIMEOUT_MILLIS; if completeInit has not finished
            // by then, it reports failure once and sets initDone so that later successes are
            // ignored.
            timeoutRunnable = object : Runnable {
                override fun run() {
                    if (initDone) return
                    callback?.onFailed(DID_TIMEOUT_ERROR_CODE, "did init timeout")
                    initDone = true
                }
            }
            timeoutRunnable?.let { mainHandler.postDelayed(it, DID_TIMEOUT_MILLIS) }
            // Runs after the listener and timer are in place, so events raised while the library
            // starts reach the listener and are covered by the timeout.
            initAppLog(app)
        }
    }

    private fun initAppLog(app: Context) {
        // Ensures the library is configured at most once per process.
        if (appLogInitialized) return

        // Installs the adapters before registration starts, so the library's logging and network
        // traffic go through the app's helpers.
        com.ss.android.common.util.b.setLogger(LoggerAdapter())
        Logger.setLogLevel(if (MakerGlobals.debugMode) 2 else 6)
        k.setDefault(NetworkRequestAdapter())
        DeviceRegisterManager.setAppContext(AppInfoProvider(app))
        DeviceRegisterManager.setDeviceRegisterURL(getDeviceRegisterUrls())
        DeviceRegisterManager.setChannel("bsdk")
        // Starts registration only after the context, URLs and channel have been set.
        initDeviceRegister(app)
        appLogInitialized = true
        Log.d("gsdk_init", "init app log success")
    }

    private fun initAfterDidReady(did: String, callback: IIndieCallback<String>?) {
        ShowMakerLog.logDebug("initAfterDidReady: $did")
        // Library callbacks may arrive on other threads; posting keeps initDone, the timer and the
        // caller's callback on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(InitAfterDidReadyTask(did, callback))
        } else {
            ShowMakerLog.logDebug("invoke from main Thread")
            completeInit(did, callback)
        }
    }

    private fun completeInit(did: String, callback: IIndieCallback<String>?) {
        // Ignores events that arrive after a success, or after the timeout has already reported
        // failure.
        if (initDone) return
        // An empty id leaves the timer armed, so a later event or the timeout can still settle the
        // outcome.
        if (TextUtils.isEmpty(did)) {
            Log.d("gsdk_init", "init after did ready fail, because did is empty")
            return
        }
        // Cancelling the timer before reporting means the caller cannot receive both success and
        // failure.
        timeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        callback?.onSuccess(did)
        initDone = true
    }

    // --- Helper classes ---

    private class InitAfterDidReadyTask(
        private val did: String,
        private val callback: IIndieCallback<String>?
    ) : Runnable {
        override fun run() {
            ShowMakerLog.logDebug("initAfterDidReady:Not invoke from main Thread")
            completeInit(did, callback)
        }
    }

    /**
     * Routes v, d, i and w to debug logging and e to error logging; the throwable argument is not
     * passed on.
     */
    class LoggerAdapter : com.ss.android.common.util.a_2 {
        override fun v(msg: String?, t: Throwable?) = ShowMakerLog.logDebug(msg)
        override fun d(msg: String?, t: Throwable?) = ShowMakerLog.logDebug(msg)
        override fun i(msg: String?, t: Throwable?) = ShowMakerLog.logDebug(msg)
        override fun w(msg: String?, t: Throwable?) = ShowMakerLog.logDebug(msg)
        override fun e(msg: String?, t: Throwable?) = ShowMakerLog.logError(msg)
    }

    /**
     * Each request adds the common parameters to the URL only when options asks for them, and
     * turns a null url into an empty string; a null response body comes back as "".
     */
    class NetworkRequestAdapter : k() {
        override fun get(url: String?, parameters: Map<String, String>?, options: k.a_2?): String {
            val newUrl = if (options != null && options.addCommonParams) {
                NetUtil.addCommonParams(url, false)
            } else {
                url ?: ""
            }
            val response = MakerNetHelper.requestGet(newUrl, LinkedHashMap(), parameters)
            return response.data as String? ?: ""
        }

        override fun post(url: String?, parameters: List<Pair<String, String>>?, headers: Map<String, String>?, options: k.a_2?): String {
            val newUrl = if (options != null && options.addCommonParams) {
                NetUtil.addCommonParams(url, false)
            } else {
                url ?: ""
            }
            // Converts the pair list into a map; with duplicate keys, the last pair's value wins.
            val params = LinkedHashMap<String, String>()
            if (parameters != null) {
                for (pair in parameters) {
                    params[pair.first] = pair.second
                }
            }
            val response = MakerNetHelper.requestPostForm(newUrl, null, headers, params)
            return response.data as String? ?: ""
        }

        override fun post(url: String?, data: ByteArray?, headers: Map<String, String>?, options: k.a_2?): String {
            // Throws IOException for a null body before any request is made.
            if (data == null) {
                throw IOException("data is null!")
            }
            val newUrl = if (options != null && options.addCommonParams) {
                NetUtil.addCommonParams(url, false)
            } else {
                url ?: ""
            }
            // Sends the raw bytes as a UTF-8 JSON body.
            val response = MakerNetHelper.requestPostData(newUrl, "application/json; charset=utf-8", data, null, headers)
            return response.data as String? ?: ""
        }

        override fun postDataStream(url: String?, data: ByteArray?, headers: Map<String, String>?, options: k.a_2?): ByteArray? {
            options?.addCommonParams
            return null
        }
    }

    /**
     * Supplies app identity to registration; every version field comes from AppLogParams' version
     * name or code for the same context, and the channel is fixed.
     */
    class AppInfoProvider(private val appContext: Context) : com.ss.android.common.a_2 {
        override fun getContext(): Context = appContext
        override fun getStringAppName(): String = AppLogParams.getAppLabel(appContext)
        override fun getAppName(): String = AppLogParams.getAppLabel(appContext)
        override fun getVersion(): String = AppLogParams.getVersionName(appContext)
        override fun getVersionCode(): Int = AppLogParams.getVersionCode(appContext)
        override fun getDeviceId(): String = MakerGlobals.makerConfig?.deviceId ?: ""
        override fun getUpdateVersionCode(): Int = AppLogParams.getVersionCode(appContext)
        override fun getManifestVersionCode(): Int = AppLogParams.getVersionCode(appContext)
        override fun getManifestVersion(): String = AppLogParams.getVersionName(appContext)
        override fun getChannel(): String = "bsdk"
        override fun getTweakedChannel(): String = ""
        /**
         * Uses the configured appId when it parses as an int, e.g. "42" gives 42, while a missing,
         * empty or non-numeric appId such as "abc" gives 1781.
         */
        override fun getAid(): Int {
            return try {
                parseIntOrDefault(MakerGlobals.makerConfig?.appId, 1781)
            } catch (e: Throwable) {
                1781
            }
        }
        override fun getAbClient(): String? = null
        override fun getAbFeature(): String? = null
        override fun getAbFlag(): Long = 0L
        override fun getAbGroup(): String? = null
        override fun getAbVersion(): String? = null
        override fun getFeedbackAppKey(): String = ""
    }

    /**
     * Returns defValue for null, empty or unparseable text; toInt does not trim, so " 12" also
     * yields defValue.
     */
    private fun parseIntOrDefault(value: String?, defValue: Int): Int {
        if (!value.isNullOrEmpty()) {
            try { return value.toInt() } catch (_: NumberFormatException) {}
        }
        return defValue
    }

    private fun initDeviceRegister(context: Context) {
        DeviceRegisterInitiator.init(context, false, null, false, false, false, false)
    }

    /**
     * With no config, logs an error and returns an empty array, so no register URL is set.
     */
    private fun getDeviceRegisterUrls(): Array<String> {
        val config = MakerGlobals.makerConfig
        if (config == null) {
            ShowMakerLog.logErrorTagged(TAG, "call getDeviceRegisterUrl but makerConfig == null !", null)
            return arrayOf()
        }
        // REGION_VA and REGION_SG get their own ordered URL lists. Every other region uses the
        // default list.
        return when {
            config.region == MakerConfig.REGION_VA -> arrayOf(
                "https://log-va.devreg.example/service/2/device_register/",
                "https://quic-va.devreg.example/service/2/device_register/",
                "https://backup-va.devreg.example/service/2/device_register/"
            )
            config.region == MakerConfig.REGION_SG -> arrayOf(
                "https://quic-sg.devreg.example/service/2/device_register/",
                "https://log-sg.devreg.example/service/2/device_register/",
                "https://backup-sg.devreg.example/service/2/device_register/"
            )
            else -> arrayOf(
                "https://log.devreg.example/service/2/device_register/",
                "https://log.devreg.example/service/2/device_register/"
            )
        }
    }
}
