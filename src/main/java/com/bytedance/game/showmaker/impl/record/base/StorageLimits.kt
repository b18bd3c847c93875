/*
 * Byte thresholds of 3 GiB and 1 GiB, plus a read-only view of a set of downgrade keys.
 */
package com.bytedance.game.showmaker.impl.record.base

object StorageLimits {

    // storage thresholds in bytes
    const val THREE_GB = 3L shl 30

    const val ONE_GB = 1L shl 30

    private val keySet = mutableSetOf<String>()

    val downGradeKeySet: Set<String>
        get() {
            return keySet
        }
}
