/*
 * Splits overall progress into an upload share of 0.1 starting at 0, and a loop-query share of 0.9
 * starting at 0.1.
 */
package com.bytedance.ttgame.module.screenrecord.task

enum class ActivityProgressFactor {
    UPLOAD, LOOP_QUERY;

    fun toProgressFactor() = when (this) {
        UPLOAD -> 0.1f
        LOOP_QUERY -> 0.9f
    }

    fun toStartProgress(): Float {
        return when (this) {
            UPLOAD -> 0f
            LOOP_QUERY -> UPLOAD.toStartProgress() + UPLOAD.toProgressFactor()
        }
    }
}
