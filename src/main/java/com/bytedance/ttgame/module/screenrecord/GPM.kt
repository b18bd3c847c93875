package com.bytedance.ttgame.module.screenrecord

import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Quality samples for the game performance monitor (GPM), sent through ReplayManager's GPM
 * monitor. A collection runs from a START (0) sample to its CANCEL (1) or END (2) sample
 * (GpmCollectStatus); processGPMing is set while one runs.
 */
object GPM {

    @JvmField
    val processGPMing = AtomicBoolean(false)

    private const val MODULE = "screenrecord"

    fun gpmQualityInfo(scene: String, info: Any?, value: Int) {
        ReplayManager.logSceneInfo(scene, MODULE, info?.toString() ?: scene, value)
    }

    fun gpmQualityInfo(scene: String, value: Int) {
        gpmQualityInfo(scene, null, value)
    }

    fun gpmQualityCollect(scene: String, status: Int) {
        when (status) {
            GpmCollectStatus.START -> {
                processGPMing.set(true)
                ReplayManager.logSceneStart(scene, MODULE, null)
            }
            GpmCollectStatus.CANCEL, GpmCollectStatus.END -> {
                processGPMing.set(false)
                ReplayManager.logSceneEnd(scene, MODULE, status == GpmCollectStatus.END)
            }
            else -> ReplayManager.logSceneInfo(scene, MODULE, "status", status)
        }
    }
}
