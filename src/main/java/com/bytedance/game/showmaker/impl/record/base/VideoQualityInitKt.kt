/*
 * Sizes the three VideoQuality presets from the device's real display, once, guarded by inited. It
 * then sets each preset's customBitrate on every call. A positive server factor, raised to at
 * least the preset's default, wins. Otherwise a positive custom bit rate from the launch bundle is
 * used as is. Otherwise the default factor applies. Both factor paths go through
 * StorageDowngradePolicy before width × height × factor is computed.
 */
package com.bytedance.game.showmaker.impl.record.base

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.bytedance.game.showmaker.api.record.VideoQuality
import com.bytedance.game.showmaker.impl.record.policy.StorageDowngradePolicy
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog
import com.bytedance.ttgame.record.video.codec.Quality

fun VideoQuality.Companion.init(appCtx: Context) {
    // Sizes are set only once, but the bit rates below are recomputed on each call so that
    // refreshed settings take effect.
    if (!inited) {
        inited = true
        val wm = appCtx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        // getRealMetrics includes the system bars, so the size is the full physical screen.
        display.getRealMetrics(metrics)
        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels
        val currentSize = Quality.Low.getIdealSize(screenWidth, screenHeight)
        VideoQuality.R_360P.width = currentSize.x
        VideoQuality.R_360P.height = currentSize.y
        val middleSize = Quality.Middle.getIdealSize(screenWidth, screenHeight)
        VideoQuality.R_540P.width = middleSize.x
        VideoQuality.R_540P.height = middleSize.y
        val highSize = Quality.High.getIdealSize(screenWidth, screenHeight)
        VideoQuality.R_720P.width = highSize.x
        VideoQuality.R_720P.height = highSize.y
    }
    applyQuality(
        VideoQuality.R_360P,
        RecordSettings.getBitRateFactor(RecordSettings.LOW_BIT_RATE_FACTOR_KEY),
        RecordSettings.DEFAULT_SCREEN_FACTOR,
        RecordSettings.getCustomBitRate(RecordSettings.CUSTOM_LOW_BIT_RATE_KEY)
    )
    applyQuality(
        VideoQuality.R_540P,
        RecordSettings.getBitRateFactor(RecordSettings.BASE_BIT_RATE_FACTOR_KEY),
        RecordSettings.DEFAULT_BASE_FACTOR,
        RecordSettings.getCustomBitRate(RecordSettings.CUSTOM_BASE_BIT_RATE_KEY)
    )
    applyQuality(
        VideoQuality.R_720P,
        RecordSettings.getBitRateFactor(RecordSettings.HIGH_BIT_RATE_FACTOR_KEY),
        RecordSettings.DEFAULT_HIGH_FACTOR,
        RecordSettings.getCustomBitRate(RecordSettings.CUSTOM_HIGH_BIT_RATE_KEY)
    )
}

private fun applyQuality(
    quality: VideoQuality,
    factor: Int,
    defaultFactor: Int,
    customBitrate: Int
) {
    if (factor > 0) {
        // For example, a server factor of 3 with a default of 5 becomes 5, so the server can raise
        // the factor but not lower it.
        val newFactor = factor.coerceAtLeast(defaultFactor)
        val downgradeFactor = StorageDowngradePolicy.apply(quality, newFactor)
        quality.customBitrate = calcBitrate(quality.width, quality.height, downgradeFactor)
    } else if (customBitrate > 0) {
        // The custom bit rate is used unchanged and skips the storage downgrade.
        quality.customBitrate = customBitrate
    } else {
        val downgradeFactor = StorageDowngradePolicy.apply(quality, defaultFactor)
        quality.customBitrate = calcBitrate(quality.width, quality.height, downgradeFactor)
    }
}

private fun calcBitrate(w: Int, h: Int, bitrateFactor: Int): Int {
    val base = w * h
    // avoid overflow
    val bitrate = if (bitrateFactor > Int.MAX_VALUE.toFloat().div(base)) {
        ShowMakerLog.logError("quality bitrate overflow!")
        0
    } else base * bitrateFactor
    // An overflow or a non-positive product falls back to factor 4. For example, 1280×720 with
    // factor 0 gives 3686400.
    return if (bitrate <= 0) { // 默认使用factor=4
        base * RecordSettings.DEFAULT_LOW_FACTOR
    } else bitrate
}
