/*
 * Splits picture processing progress into three phases whose shares sum to 1.
 */
package com.bytedance.ttgame.module.screenrecord.task

/**
 * 图片处理各阶段的进度划分
 */
internal enum class PictureProgressFactor {
    PICK,
    UPLOAD,
    LOOP_QUERY;

    /**
     * 对应阶段占百分比的任务最大进度
     */
    fun toProgressFactor(): Float = when(this){
        PICK -> 0.1f
        UPLOAD -> 0.4f
        LOOP_QUERY -> 0.5f
    }

    /**
     * 对应阶段的起始进度
     */
    fun toStartProgress(): Float{
        // Each start is the previous start plus that phase's share: PICK 0, UPLOAD 0.1, LOOP_QUERY
        // 0.5, so LOOP_QUERY ends at 1.0.
        return when(this){
            PICK -> 0f
            UPLOAD -> {
                PICK.toStartProgress() + PICK.toProgressFactor()
            }
            LOOP_QUERY -> {
                UPLOAD.toStartProgress() + UPLOAD.toProgressFactor()
            }
        }
    }
}
