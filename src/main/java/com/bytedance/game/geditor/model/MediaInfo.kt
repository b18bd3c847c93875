/*
 * Parsed media details tied to the path and media type they were read for.
 */
package com.bytedance.game.geditor.model

import com.bytedance.game.gffmpeg.GVideoInfo

data class MediaInfo(
    val filePath: String, val mediaType: MediaType, val info: GVideoInfo)
