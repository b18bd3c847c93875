/*
 * Chooses the recording frame rate for a video quality. For 720P, 540P and 360P it returns the
 * integer stored under that quality's key in the record module settings when the key is present.
 * Otherwise, and for every other quality, it returns the fps passed in.
 */
package com.bytedance.game.showmaker.impl.record.policy

import com.bytedance.game.showmaker.api.record.VideoQuality
import com.bytedance.game.showmaker.impl.record.base.RecordSettings

internal object ForceFpsPolicy : BiPolicyFunction<VideoQuality, Int, Int> {
    private const val baseForceFpsKey  = "base_force_fps"
    private const val highForceFpsKey  = "high_force_fps"
    private const val lowForceFpsKey  = "low_force_fps"

    override fun apply(quality: VideoQuality, fps: Int, vararg args: Any?): Int {
        val moduleSettings = RecordSettings.moduleSettings
        return when(quality) {
            VideoQuality.R_720P -> {
                // The key's presence decides the override, not its value. For example, a 720P
                // request with high_force_fps set to 60 returns 60 whatever fps was passed.
                if (moduleSettings.has(highForceFpsKey)) {
                    moduleSettings.optInt(highForceFpsKey)
                } else {
                    fps
                }
            }
            VideoQuality.R_540P -> {
                if (moduleSettings.has(baseForceFpsKey)) {
                    moduleSettings.optInt(baseForceFpsKey)
                } else {
                    fps
                }
            }
            VideoQuality.R_360P -> {
                if (moduleSettings.has(lowForceFpsKey)) {
                    moduleSettings.optInt(lowForceFpsKey)
                } else {
                    fps
                }
            }
            else -> fps
        }
    }
}
