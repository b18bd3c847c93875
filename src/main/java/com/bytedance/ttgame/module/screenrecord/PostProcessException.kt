/*
 * Carries a post-processing error kind and a GSDK error. msg becomes the exception message, and
 * all arguments have defaults.
 */
package com.bytedance.ttgame.module.screenrecord

class PostProcessException(
    val error: PostProcessError = PostProcessError.OTHER_ERROR,
    val reasonCode: Int = 0,
    val msg: String = "",
    val gsdkError: WrapperGSDKError = WrapperGSDKError.toOther(),
    val logStackTrace: String = ""
) : Exception(msg) {
}
