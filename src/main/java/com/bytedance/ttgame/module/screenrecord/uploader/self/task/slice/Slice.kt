package com.bytedance.ttgame.module.screenrecord.uploader.self.task.slice

import java.io.File

/** Part num (from 0) of file: size bytes from offset. Ordered by num. */
data class Slice(val file: File, val num: Int, val offset: Long, val size: Int) : Comparable<Slice> {
    override fun compareTo(other: Slice): Int = num.compareTo(other.num)
}
