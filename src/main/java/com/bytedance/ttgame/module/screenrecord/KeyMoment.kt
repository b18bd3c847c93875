/*
 * Immutable pair of a key moment's timestamp and its priority.
 */
package com.bytedance.ttgame.module.screenrecord

data class KeyMoment (
    val timeStampUs: Long,
    val priority: Int
)
