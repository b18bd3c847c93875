/*
 * Stores one process status, initially GpmStatus.START, in an AtomicInteger; every set to RESUME,
 * repeated or not, also calls GPM.gpmQualityInfo.
 */
package com.bytedance.ttgame.module.screenrecord

import java.util.concurrent.atomic.AtomicInteger

object GPMProcessManager {

    private val mProcessStatus: AtomicInteger = AtomicInteger(GpmStatus.START)

    fun setProcessStatus(status: Int) {
        mProcessStatus.set(status)
        if (status == GpmStatus.RESUME) {
            GPM.gpmQualityInfo("gpm_collect_gsdk_replay_record", 1)
        }
    }

    /**
     * Returns the raw status code as an Int, not a boolean.
     */
    fun hasProcess(): Int {
        return mProcessStatus.get()
    }
}
