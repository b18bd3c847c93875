/*
 * Mutable progress report that pairs a GSDK error, defaulting to success, with a progress value.
 */
package com.bytedance.ttgame.module.screenrecord

import com.bytedance.ttgame.base.GSDKError

data class ProgressResult(var gsdkError : GSDKError = WrapperGSDKError.toSuccess(), var progress : Float = 0f)
