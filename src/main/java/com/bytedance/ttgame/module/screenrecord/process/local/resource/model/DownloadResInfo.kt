/*
 * Tracks the status of one download together with its callbacks, which take a success flag and an
 * optional error; the callbacks sit in a synchronized list.
 */
package com.bytedance.ttgame.module.screenrecord.process.local.resource.model

import java.util.Collections

internal class DownloadResInfo {
    var status: DownloadStatus? = null
    var observerList: MutableList<(Boolean, Throwable?) -> Unit> = Collections.synchronizedList(
        mutableListOf()
    )
    override fun toString(): String {
        return "DownloadResInfo(status=$status, observerList=$observerList)"
    }
}
