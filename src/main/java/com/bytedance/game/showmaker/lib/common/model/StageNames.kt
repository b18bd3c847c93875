/*
 * String identifiers for the pipeline stages, including checks, mixing, sticker addition, cutting,
 * concatenation, upload, download and cover; STAGE_TOTAL holds "total", and every value is
 * lowercase snake case.
 */
package com.bytedance.game.showmaker.lib.common.model

object StageNames {
    const val STAGE_TOTAL = "total"
    const val STAGE_CHECK = "check"
    const val STAGE_CHECK_COLLECTION = "check_collection"
    const val STAGE_CHECK_PICTURE = "check_picture"
    const val STAGE_MIX = "mix"
    const val STAGE_ADD_STICKER = "add_sticker"
    const val STAGE_LIGHT_PROCESS = "light_process"
    const val STAGE_CUT = "cut"
    const val STAGE_CONCAT = "concat"
    const val STAGE_UPLOAD = "upload"
    const val STAGE_PROCESS = "process"
    const val STAGE_DOWNLOAD = "download"
    const val STAGE_COVER = "cover"
}
