/*
 * Sorts video items by info.createTime, largest first, because o2 is passed before o1 to
 * compareValues, which reverses its ascending order.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.HighlightManager

/**
 * 从大到小排序
 */
class VideoItemCreateTimeComparator<T> : Comparator<HighlightManager.VideoItem> {

    override fun compare(o1: HighlightManager.VideoItem, o2: HighlightManager.VideoItem): Int {
        return compareValues(o2.info.createTime, o1.info.createTime)
    }
}
