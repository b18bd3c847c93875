/*
 * Lowers recording resolution or bitrate when free disk space is short, driven by a JSON block in
 * the record module settings. Both apply overloads first check the enable flag, then read free
 * disk space. They then walk the configured entries in order and stop at the first one whose
 * required_size is below the free space. The matching entry supplies either a new quality code or
 * a replacement bitrate, and each downgrade is logged and reported as a monitor event. The config,
 * its array and the enable flag are read lazily and cached in object-wide fields.
 */
package com.bytedance.game.showmaker.impl.record.policy

import com.bytedance.game.showmaker.api.record.VideoQuality
import com.bytedance.game.showmaker.impl.record.base.RecordSettings
import com.bytedance.game.showmaker.impl.record.utils.StorageUtils
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog
import com.bytedance.game.showmaker.lib.common.monitor.MonitorEventFactory
import org.json.JSONArray
import org.json.JSONObject

/**
 * 当可用存储小于给定值时，降级录制码率/分辨率
 */
internal object StorageDowngradePolicy : PolicyFunction<VideoQuality, VideoQuality>,
    BiPolicyFunction<VideoQuality, Int, Int> {

    /**
     * JSON keys for the downgrade block and for each entry in its array.
     */
    private const val storageDowngradeConfigKey = "record_storage_downgrade_config"
    private const val enableKey = "enable"
    private const val downgradeConfigArrayKey = "downgrade_config_array"
    private const val requiredSizeKey = "required_size"
    private const val newQualityKey = "new_quality"
    private const val bitrateFactorKey = "bitrate_factor"
    private const val minRequiredSizeKey = "min_required_size"

    /**
     * Each cache is filled only once a non-null value is read and is never cleared, so later
     * settings changes are not seen; a missing value is looked up again on every access.
     */
    private var cachedEnabled: Boolean? = null
    private var cachedConfig: JSONObject? = null
    private var cachedConfigArray: JSONArray? = null

    private val TAG = ShowMakerLog.withTag("StorageDowngradePolicy")

    /**
     * 配置中的画质编号（1/2/3）转换为 VideoQuality
     */
    private fun toQuality(i: Int): VideoQuality? = when(i) {
        1 -> VideoQuality.R_360P
        2 -> VideoQuality.R_540P
        3 -> VideoQuality.R_720P
        else -> null
    }

    /**
     * The 3 GiB default is 3 × 1024³ = 3221225472 bytes; the 1024L operand keeps the product in
     * Long, since this exceeds Int's maximum.
     */
    fun getMinRequiredSize(): Long {
        return downgradeConfig?.optLong(minRequiredSizeKey, 3 * 1024L * 1024 * 1024) ?: 3 * 1024L * 1024 * 1024
    }

    val isEnabled: Boolean
        get() {
            if (cachedEnabled == null) {
                // If the config block is absent this stays null, so the check re-runs next time
                // and the getter reports false.
                cachedEnabled = downgradeConfig?.optBoolean(enableKey, false)
            }
            return cachedEnabled ?: false
        }

    /**
     * 降级配置列表
     */
    private val downgradeConfigArray: JSONArray
        get() {
            if (cachedConfigArray == null) {
                cachedConfigArray = downgradeConfig?.optJSONArray(downgradeConfigArrayKey)
            }
            // A missing array yields an empty one, so both apply loops run zero times and leave
            // the input unchanged.
            return cachedConfigArray ?: JSONArray()
        }

    /**
     * 降级配置
     */
    private val downgradeConfig: JSONObject?
        get() {
            if (cachedConfig == null) {
                cachedConfig =
                    RecordSettings.moduleSettings.optJSONObject(storageDowngradeConfigKey)
            }
            return cachedConfig
        }

    /**
     * 降级录制分辨率
     */
    override fun apply(quality: VideoQuality, vararg args: Any?): VideoQuality {
        if (!isEnabled) return quality
        val availableSize = StorageUtils.getDiskRemaining()
        val configArray = downgradeConfigArray
        var newQuality: VideoQuality? = null
        // The first matching entry wins, so order matters. With entries of 5 GB→720P and then 2
        // GB→360P and 3 GB free, the first fails (3 > 5 is false) and the second gives 360P.
        for (index in 0 until configArray.length()) {
            val item = configArray.optJSONObject(index)
            // A missing required_size counts as 0, so such an entry matches whenever any space
            // remains.
            if (availableSize > (item.optLong(requiredSizeKey, 0L))) {
                // A code outside 1..3 gives null, and because the loop still breaks, the input
                // quality is kept.
                newQuality = toQuality(item.optInt(newQualityKey, -1))
                break
            }
        }
        newQuality?.let {
            ShowMakerLog.logDebugTagged(TAG, "adjust quality from $quality to $newQuality", null)
            MonitorEventFactory.createSdkEvent("gsdk_replay_reduce_quality")
                .putCategory("original_quality", quality.toString())
                .putCategory("reduced_quality", newQuality.toString())
                .putMetric("available_size_gb", availableSize.toDouble() / (1024 * 1024 * 1024))
                .report()
            // The configured quality is returned as is; it is not compared with the requested one.
            return it
        }

        return quality
    }

    /**
     * 降级录制码率
     */
    override fun apply(quality: VideoQuality, bps: Int, vararg args: Any?): Int {
        if (!isEnabled) return bps
        val availableSize = StorageUtils.getDiskRemaining()
        val configArray = downgradeConfigArray
        var forceBitrate: Int? = null
        for (index in 0 until configArray.length()) {
            val item = configArray.optJSONObject(index)
            // The value read as bitrate_factor is used directly as the new bitrate; a missing key
            // gives -1.
            if (availableSize > (item.optLong(requiredSizeKey, 0L))) {
                forceBitrate = item.optInt(bitrateFactorKey, -1)
                break
            }
        }

        forceBitrate?.let {
            // Only a strict reduction is applied. With bps 4000000, a value of 2000000 is
            // returned, while 5000000, 0 or -1 leave bps unchanged.
            if (it in 1..<bps) {
                ShowMakerLog.logDebugTagged(TAG, "adjust quality from $bps to $it", null)
                MonitorEventFactory.createSdkEvent("gsdk_replay_reduce_bitrate")
                    .putCategory("quality", quality)
                    .putMetric("available_size_gb", availableSize.toDouble() / (1024 * 1024 * 1024))
                    .putMetric("original_bitrate", bps)
                    .putMetric("reduced_bitrate", it)
                    .report()
                return it
            }
        }
        return bps
    }
}
