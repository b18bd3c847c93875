/*
 * A Gson-mapped record tying a transition name to a video index, with an overlap flag and an
 * overlap duration.
 */
package com.bytedance.ttgame.module.screenrecord

import com.google.gson.annotations.SerializedName

data class Transition (
        @SerializedName("videoIndex")
        val videoIndex: Int,
        @SerializedName("transition")
        val transition: String,
        @SerializedName("isOverlap")
        val isOverlap: Boolean,
        @SerializedName("overlapDuration")
        val overlapDuration: Int
)
