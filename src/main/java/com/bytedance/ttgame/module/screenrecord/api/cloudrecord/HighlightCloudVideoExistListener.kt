/*
 * Reports whether a highlight cloud video exists, with its name and extra.
 */
package com.bytedance.ttgame.module.screenrecord.api.cloudrecord

interface HighlightCloudVideoExistListener {
    fun onResult(isExist: Boolean, videoName: String?, recordExtra: String?)
}
