/*
 * Gathers recorder settings from three sources: the cloud settings from MakerSettingsManager, a
 * compact bundle on the launch Intent, and, in debug mode, a local test bundle. loadFromIntent
 * keeps the compact bundle's byteRec flag and custom bit rates in fields, and stores the test
 * bundle's entries. flushModuleSettings merges cloud values and then local ones into a single
 * JSONObject. Each typed getter reads that object with its own default, so a value reflects only
 * what was merged last. Two getters are gated by a version: they compare a server version with one
 * stored through SharedPrefsUtil and write the newer one back, so each new version yields its
 * value once.
 */
package com.bytedance.game.showmaker.impl.record.base

import android.content.Intent
import com.bytedance.game.showmaker.lib.common.MakerSettingsManager
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog
import com.bytedance.game.showmaker.lib.common.util.SharedPrefsUtil
import org.json.JSONObject

internal object RecordSettings {

    private const val PATCH_DISABLE_ANGLE_VER_KEY = "ulien_patch_disable_angle_ver"
    private const val PATCH_DISABLE_ANGLE_KEY = "ulien_patch_disable_angle"

    private const val RECORD_AUDIO_CODEC_TYPE_KEY = "ulien_record_audio_codec_type"

    private const val CAPTURE_FORCE_FPS_KEY = "ulien_capture_force_fps"
    private const val FORCE_FPS_KEY = "force_fps"

    private const val CAPTURE_FPS_CORRECTION_KEY = "ulien_capture_fps_correction_value"
    private const val FPS_CORRECTION_VALUE_KEY = "fps_correction_value"

    const val GSDK_COMPACT_BUNDLE_KEY = "show_maker_gsdk_compact_bundle"

    /**
     * 强制使用byteRec录屏
     */
    const val FORCE_ENABLE_BYTE_REC_KEY = "force_enable_byte_rec"

    const val DEFAULT_LOW_FACTOR = 4
    const val DEFAULT_BASE_FACTOR = 5
    const val DEFAULT_HIGH_FACTOR = 5
    const val DEFAULT_SCREEN_FACTOR = 6

    const val HIGH_BIT_RATE_FACTOR_KEY = "screen_record_high_bit_rate_factor"
    const val BASE_BIT_RATE_FACTOR_KEY = "screen_record_base_bit_rate_factor"
    const val LOW_BIT_RATE_FACTOR_KEY = "screen_record_low_bit_rate_factor"

    const val CUSTOM_HIGH_BIT_RATE_KEY = "custom_high_bit_rate"
    const val CUSTOM_BASE_BIT_RATE_KEY = "custom_base_bit_rate"
    const val CUSTOM_LOW_BIT_RATE_KEY = "custom_low_bit_rate"

    const val AUDIO_HOOK_VER_KEY = "ulien_audio_hook_ver"
    const val ENABLE_AUDIO_HOOK_KEY = "enable_audio_hook"
    const val FORCE_DISABLE_AUDIO_HOOK_KEY = "force_disable_audio_hook"

    private const val LOCAL_TEST_BUNDLE_KEY = "show_maker_local_test_bundle"

    /**
     * Debug-only overrides from the local test bundle. Entries pile up across intents and are
     * never removed.
     */
    private var localTestSettings = mutableMapOf<String, Any>()

    private var cloudSettings: JSONObject = JSONObject()

    /**
     * Merged view read by every getter. Keys are only added or overwritten, so a key that
     * disappears from the cloud settings keeps its last value.
     */
    private var _moduleSettings: JSONObject = JSONObject()

    //是否强制使用byteRec
    private var forceEnableByteRec = false

    // custom bit rates passed in through the compact bundle
    private var customHighBitRate = 0
    private var customBaseBitRate = 0
    private var customLowBitRate = 0

    fun refresh() {
        flushModuleSettings()
    }

    fun loadFromIntent(intent: Intent?) {
        // Without a bundle the fields stay as they are. Each read defaults to the field's current
        // value, so a key the bundle lacks keeps its earlier value.
        val gsdkCompactBundle = intent?.getBundleExtra(GSDK_COMPACT_BUNDLE_KEY)
        gsdkCompactBundle?.let {
            forceEnableByteRec =
                it.getBoolean(FORCE_ENABLE_BYTE_REC_KEY, forceEnableByteRec)
            customHighBitRate = it.getInt(CUSTOM_HIGH_BIT_RATE_KEY, customHighBitRate)
            customBaseBitRate = it.getInt(CUSTOM_BASE_BIT_RATE_KEY, customBaseBitRate)
            customLowBitRate = it.getInt(CUSTOM_LOW_BIT_RATE_KEY, customLowBitRate)
        }
        // The test bundle is read only in debug mode. Null values are skipped, and a flush follows
        // right away so the entries can be merged.
        if (MakerGlobals.debugMode) {
            intent?.getBundleExtra(LOCAL_TEST_BUNDLE_KEY)?.let {
                it.keySet().forEach() { key ->
                    val value = it.get(key)
                    value?.let {
                        localTestSettings[key] = it
                    }
                }
            }
            flushModuleSettings()
        }
    }

    val moduleSettings: JSONObject
        get() = this._moduleSettings

    private fun flushModuleSettings() {
        val settings = MakerSettingsManager.getSettings()
        // JSONObject does not override equals, so this compares identity. The merge runs only when
        // getSettings returns a different object, and local overrides added since the last merge
        // wait until that happens.
        if (settings != cloudSettings) { // refresh only when changed
            ShowMakerLog.logDebug("flushModuleSettings: cloud=$settings")
            cloudSettings = settings
            val keys: Iterator<String> = settings.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                _moduleSettings.put(key, settings.get(key))
            }
            // This runs after the cloud loop, so a local test value replaces the cloud value for
            // the same key.
            if (MakerGlobals.debugMode) {
                for ((key, value) in localTestSettings) {
                    ShowMakerLog.logDebug("local settings: $key -> $value")
                    _moduleSettings.put(key, value)
                }
            }
        }

    }

    /**
     * 强制使用byteRec
     */
    fun setForceEnableByteRec(force: Boolean) {
        this.forceEnableByteRec = force
    }

    private const val USE_BYTE_REC_KEY = "is_use_byte_rec"
    private const val SUSPEND_COUNT_KEY = "ulien_suspend_count"
    private const val FIRST_FRAME_SYNC_DELAY_KEY = "first_frame_sync_event_delay_ms"
    private const val RESUME_SYNC_DELAY_KEY = "resume_sync_event_delay_ms"
    private const val SEND_SYNC_INTERVAL_KEY = "send_sync_event_interval_s"

    val isUseByteRec: Boolean
        get() {
            // The default is 1, so byteRec is used unless the settings hold another value, and the
            // forced flag overrides even that.
            return moduleSettings.optInt(USE_BYTE_REC_KEY, 1) == 1 || forceEnableByteRec
        }


    val suspendCount: Int
        get() {
            return moduleSettings.optInt(SUSPEND_COUNT_KEY, 0)
        }

    // delay for firstFrameSyncEvent
    val firstFrameSyncDelayMs: Long
        get() {
            return moduleSettings.optLong(FIRST_FRAME_SYNC_DELAY_KEY, 1000)
        }

    // delay for resumeSyncEvent
    val resumeSyncDelayMs: Long
        get() {
            return moduleSettings.optLong(RESUME_SYNC_DELAY_KEY, 500)
        }

    // interval for sendSyncEvent
    val sendSyncIntervalMs: Long
        get() {
            // The setting is in seconds. For example, 5 becomes 5000 ms, and the missing default
            // of -1 becomes -1000.
            return moduleSettings.optInt(SEND_SYNC_INTERVAL_KEY, -1) * 1000L
        }

    /**
     * Only the three factor keys are looked up, each with -1 when missing; any other key gives -1.
     * applyQuality treats values of zero or below as unset.
     */
    fun getBitRateFactor(key: String): Int {
        return when (key) {
            HIGH_BIT_RATE_FACTOR_KEY -> {
                moduleSettings.optInt(key, -1)
            }
            BASE_BIT_RATE_FACTOR_KEY -> {
                moduleSettings.optInt(key, -1)
            }
            LOW_BIT_RATE_FACTOR_KEY -> {
                moduleSettings.optInt(key, -1)
            }
            else -> -1
        }
    }

    /**
     * Returns the compact-bundle values: 0 if they were never set, and 0 for an unknown key.
     */
    fun getCustomBitRate(key: String): Int {
        return when (key) {
            CUSTOM_HIGH_BIT_RATE_KEY -> {
                customHighBitRate
            }
            CUSTOM_BASE_BIT_RATE_KEY -> {
                customBaseBitRate
            }
            CUSTOM_LOW_BIT_RATE_KEY -> {
                customLowBitRate
            }
            else -> 0
        }
    }

    /**
     * Returns (enable, forceDisable) only on the first read after a newer server version appears.
     * For example, with server 3 and stored 2, it stores 3 and returns both settings, each -1 if
     * absent; the next read returns (-1, -1). Reading has this side effect, so any extra read uses
     * up the update.
     */
    val audioHookConfig: Pair<Int, Int>
        get() {
            val settingVersion = moduleSettings.optInt(AUDIO_HOOK_VER_KEY, 0) //后台配置的版本
            val localVersion = SharedPrefsUtil.get<Int>(AUDIO_HOOK_VER_KEY, Int::class.java) ?: 0
            ShowMakerLog.logDebug("getAudioHookConfig: setting version:$settingVersion, local version:$localVersion")
            return if (settingVersion > localVersion) {
                SharedPrefsUtil.put(AUDIO_HOOK_VER_KEY, settingVersion)
                val enableAudioHook = moduleSettings.optInt(ENABLE_AUDIO_HOOK_KEY, -1)
                val disableAudioHook = moduleSettings.optInt(FORCE_DISABLE_AUDIO_HOOK_KEY, -1)
                Pair(enableAudioHook, disableAudioHook)
            } else {
                Pair(-1, -1)
            }
        }

    val patchDisableAngle: Int // -1 when the setting version is not newer than the stored one
        get() {
            val settingVersion = moduleSettings.optInt(PATCH_DISABLE_ANGLE_VER_KEY, 0) //后台配置的版本
            val localVersion = SharedPrefsUtil.get<Int>(PATCH_DISABLE_ANGLE_VER_KEY, Int::class.java) ?: 0
            // Same one-shot version gate as audioHookConfig. A newer version that carries no angle
            // value yields 0.
            if (settingVersion > localVersion) {
                SharedPrefsUtil.put(PATCH_DISABLE_ANGLE_VER_KEY, settingVersion)
                return moduleSettings.optInt(PATCH_DISABLE_ANGLE_KEY, 0)
            }
            return -1
        }

    val recordAudioCodecType: Int
        get() {
            return moduleSettings.optInt(RECORD_AUDIO_CODEC_TYPE_KEY, 0)
        }

    val captureForceFps: Int
        get() {
            // The prefixed key wins and the unprefixed key is the fallback. -1 from both means no
            // forced rate.
            val value = moduleSettings.optInt(CAPTURE_FORCE_FPS_KEY, -1)
            return if (value == -1) {
                moduleSettings.optInt(FORCE_FPS_KEY, -1)
            } else {
                value
            }
        }

    val captureFpsCorrectionValue: Int //捕获时fps矫正值
        get() {
            val value = moduleSettings.optInt(CAPTURE_FPS_CORRECTION_KEY, -1)
            // Same lookup order as captureForceFps. For example, if both keys are missing, -1
            // becomes 15.
            val ret = if (value == -1) {
                moduleSettings.optInt(FPS_CORRECTION_VALUE_KEY, -1)
            } else value
            return if (ret < 0) 15 else ret // 如果取得过于离谱的值，还是默认个15吧
        }

    val monitorReportTag: String
        get() {
            return moduleSettings.optString("ulien_monitor_report_tag")
        }

    //是否开启多音源混音功能
    val isMultiAudioMixEnabled: Boolean
        get() {
            // On by default; only a value other than 1 turns it off.
            return moduleSettings.optInt("show_maker_enable_multi_audio_mix", 1) == 1
        }
}
