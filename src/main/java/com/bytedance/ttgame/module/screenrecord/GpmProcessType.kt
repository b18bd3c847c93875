/*
 * Process type codes, with a mapping from a config mode to one of them.
 */
package com.bytedance.ttgame.module.screenrecord

object GpmProcessType {

    // 人造流程类型
    const val CLIENT = 1
    const val MIX_CLIENT = 2
    const val MIX_REMOTE = 3
    const val SIMPLE = 4
    const val RECORD = 5
    const val PICTURE = 6
    const val COLLECTION = 7
    const val ACTIVITY = 8

    // 服务端流程type
    const val REMOTE = 0

    // 简单流程-加贴纸
    const val SIMPLE_ADD_STICKER = 997
    // 简单流程-加背景音乐
    const val SIMPLE_ADD_BGM = 998
    // 简单流程-快速生成
    const val SIMPLE_LIGHT_PROCESS = 999

    /**
     * Modes 1–5 map to CLIENT, SIMPLE, PICTURE, COLLECTION and ACTIVITY, and any other mode, 0
     * included, gives REMOTE. Mode 2 yields SIMPLE (4), not MIX_CLIENT (2), and the mix, record
     * and 997–999 types are never returned here.
     */
    fun config2ProcessType(mode: Int): Int {
        return when (mode) {
            1 -> CLIENT
            2 -> SIMPLE
            3 -> PICTURE
            4 -> COLLECTION
            5 -> ACTIVITY
            else -> REMOTE
        }
    }

}
