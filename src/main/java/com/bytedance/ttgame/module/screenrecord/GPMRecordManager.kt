/*
 * Stores one record status, initially GpmStatus.START, in an AtomicInteger; every set to RESUME,
 * repeated or not, also calls GPM.gpmQualityInfo with a null middle argument.
 */
package com.bytedance.ttgame.module.screenrecord

import java.util.concurrent.atomic.AtomicInteger

object GPMRecordManager {

    private val mRecordStatus: AtomicInteger = AtomicInteger(GpmStatus.START)

    fun setRecordStatus(status: Int) {
        mRecordStatus.set(status)
        if (status == GpmStatus.RESUME) {
            GPM.gpmQualityInfo("gpm_collect_gsdk_replay_process", null, 1)
        }
    }

    fun hasRecord(): Int {
        return mRecordStatus.get()
    }
}
