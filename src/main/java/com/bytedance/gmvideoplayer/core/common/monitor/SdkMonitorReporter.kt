/*
 * Reports player events to the SDK monitor service. init has to succeed once before reporting
 * sends anything. It reads the MonitorConfig from GlobalConfig, validates it, picks the domestic
 * or overseas app id, registers the config and report URLs and starts the monitor with a device
 * header. Shared category, metric and extra fields added by callers are merged into every later
 * event, and reportEvent sends each event under a gmvideoplayer_ prefix.
 */
package com.bytedance.gmvideoplayer.core.common.monitor

import android.content.Context
import android.util.Log
import com.bytedance.framwork.core.sdkmonitor.SDKMonitor
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils
import com.bytedance.gmvideoplayer.core.common.GlobalConfig
import com.bytedance.gmvideoplayer.core.common.MonitorConfig
import org.json.JSONObject

object SdkMonitorReporter {

    val instance: SdkMonitorReporter get() = this

    private val TAG = "SdkMonitor"

    private const val DOMESTIC_APP_ID = "YOUR_DOMESTIC_APP_ID"
    private const val OVERSEAS_APP_ID = "YOUR_OVERSEAS_APP_ID"

    /**
     * Set only after initMonitor returns, so a rejected init can be retried on a later call.
     */
    private var initialized = false

    private var appId: String = ""
    /**
     * SdkMonitorParamsProvider returns this map by reference, so the oversea flag added in init
     * reaches the monitor.
     */
    private val commonParams = hashMapOf<String, String>()

    private val categoryParams = JSONObject()
    private val metricParams = JSONObject()
    private val extraParams = JSONObject()

    class SdkMonitorParamsProvider : SDKMonitor.c {

        override fun getCommonParams(): MutableMap<String, String> {
            return SdkMonitorReporter.commonParams
        }

        override fun getSessionId(): String? {
            return null
        }
    }

    fun init(context: Context) {
        if (initialized) {
            return
        }
        val monitorConfig = GlobalConfig.getCommonParamsProvider()
        // A missing or invalid config leaves appId empty, so reportEvent only logs.
        if (monitorConfig == null || isConfigInvalid(monitorConfig)) {
            Log.e(TAG, "commonParamsProvider is null or illegal init params")
            return
        }

        appId = if (monitorConfig.isDomestic()) {
            DOMESTIC_APP_ID
        } else {
            OVERSEAS_APP_ID
        }

        if (!monitorConfig.isDomestic()) {
            commonParams["oversea"] = "1"
        }

        // These !! cannot fail here, because isConfigInvalid has already rejected null or empty
        // URL lists.
        SDKMonitorUtils.setConfigUrl(appId, monitorConfig.getConfigUrls()!!)
        SDKMonitorUtils.setDefaultReportUrl(appId, monitorConfig.getReportUrls()!!)

        val header = JSONObject().put("device_id", monitorConfig.getDeviceId())
            .put("host_aid", monitorConfig.getHostAid())
            .put("sdk_version", "0.0.2-alpha.16")
            .put("sdk_version_code", 236)
            .put("channel", monitorConfig.getChannel())
            .put("app_version", monitorConfig.getAppVersion())
            .put("update_version_code", monitorConfig.getUpdateVersionCode())

        SDKMonitorUtils.initMonitor(
            context.applicationContext,
            appId,
            header,
            SdkMonitorParamsProvider()
        )
        initialized = true
    }

    /**
     * Returns true if any required field is missing: an empty string, a non-positive update
     * version code or an empty URL list. The device id is not checked.
     */
    private fun isConfigInvalid(monitorConfig: MonitorConfig): Boolean {
        return monitorConfig.getHostAid().isNullOrEmpty()
                || monitorConfig.getChannel().isNullOrEmpty()
                || monitorConfig.getAppVersion().isNullOrEmpty()
                || monitorConfig.getUpdateVersionCode() <= 0
                || monitorConfig.getConfigUrls().isNullOrEmpty()
                || monitorConfig.getReportUrls().isNullOrEmpty()
    }

    fun addCategoryParams(category: JSONObject) {
        mergeJson(categoryParams, category)
    }

    fun addMetricParams(metric: JSONObject) {
        mergeJson(metricParams, metric)
    }

    fun addExtraParams(extra: JSONObject) {
        mergeJson(extraParams, extra)
    }

    fun reportEvent(
        serviceName: String,
        category: JSONObject?,
        metric: JSONObject?,
        extra: JSONObject?,
    ) {
        if (GlobalConfig.isDebug())
            Log.e(TAG, "event: $serviceName\ncategory: $category\nmetric: $metric\nextra: $extra")
        // appId stays empty until init gets past validation, so events before that point are only
        // logged, and only in debug mode.
        if (appId.isEmpty()) {
            return
        }
        // Each per-call object takes on the shared fields, and shared values replace keys with the
        // same name. For example, category {"a":1} with shared {"a":2} sends {"a":2}. The caller's
        // object is modified in place. A null argument sends the shared object itself.
        SDKMonitorUtils.getInstance(appId)
            .monitorEvent(
                "gmvideoplayer_$serviceName",
                category?.let { mergeJson(it, categoryParams) } ?: categoryParams,
                metric?.let { mergeJson(it, metricParams) } ?: metricParams,
                extra?.let { mergeJson(it, extraParams) } ?: extraParams
            )
    }

    /**
     * Copies every key of source into target, overwriting existing keys, and returns target
     * itself, not a copy.
     */
    private fun mergeJson(target: JSONObject, source: JSONObject): JSONObject {
        val keys = source.keys()
        while (keys.hasNext()) {
            val s = keys.next()
            target.put(s, source.opt(s))
        }
        return target
    }
}
