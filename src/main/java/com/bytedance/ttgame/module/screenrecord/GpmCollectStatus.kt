/*
 * Status values 0–2 for a collection event: start, cancel and end.
 */
package com.bytedance.ttgame.module.screenrecord

object GpmCollectStatus {
    const val START = 0     // 发起采集
    const val CANCEL = 1    // 取消采集
    const val END = 2       // 结束采集
}
