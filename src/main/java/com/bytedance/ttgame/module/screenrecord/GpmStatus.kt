/*
 * Status codes 0–4 stored by GPMProcessManager and GPMRecordManager.
 */
package com.bytedance.ttgame.module.screenrecord

object GpmStatus {

    const val START = 0
    const val RESUME = 1
    const val END = 2
    const val PAUSE = 3
    const val DELETE = 4

}
