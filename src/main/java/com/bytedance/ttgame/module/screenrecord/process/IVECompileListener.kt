/*
 * Callback contract for editing jobs: onCompileFinished reports 0 on success and a nonzero code
 * otherwise, with fixed negative codes for cancel, auth error and timeout.
 */
package com.bytedance.ttgame.module.screenrecord.process

interface IVECompileListener {

    companion object {
        val CODE_CANCEL_VE = -998

        val CODE_VESDK_AUTH_ERROR = -996
        val CODE_TIMEOUT_ERROR = -997
    }

    /**
     * 编辑完成时的回调
     *
     * @param error      错误码
     * @param msg        失败描述
     */
    fun onCompileFinished(error: Int, msg: String)

    fun onCancelVE()

    fun onProgress(progress: Float)
}
