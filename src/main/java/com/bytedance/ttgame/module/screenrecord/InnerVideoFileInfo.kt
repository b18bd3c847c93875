/*
 * Mutable video file record; every field has a default, with retryCount 3 and maxSpeed -1.
 */
package com.bytedance.ttgame.module.screenrecord

data class InnerVideoFileInfo(
        var aliasId: String = "",
        var maxSpeed: Int = -1,
        var coverUrl: String = "",
        var url: String = "",
        var retryCount: Int = 3,
        var parentPath: String? = "",
        var fileName: String? = "",
)
