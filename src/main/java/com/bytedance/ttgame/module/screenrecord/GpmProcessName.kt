/*
 * Names for video processing stages such as upload, cut, concat and mix; PROCESS covers a stage
 * that has no name of its own.
 */
package com.bytedance.ttgame.module.screenrecord

object GpmProcessName {

    const val UPLOAD = "upload"

    const val TOTAL = "total"

    const val DOWNLOAD = "download"

    const val CUT = "cut"

    const val CONCAT = "concat"

    const val CHECK = "check"

    const val ADD_STICKER = "add_sticker"

    const val CHECK_COLLECTION = "check_collection"

    const val CHECK_PICTURE = "check_picture"

    const val MIX = "mix"

    /**
     * 未分类的处理流程
     */
    const val PROCESS = "process"

    const val LIGHT_PROCESS = "light_process"

    const val COVER = "cover"

}
