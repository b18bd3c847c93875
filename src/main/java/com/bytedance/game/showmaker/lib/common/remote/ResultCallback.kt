package com.bytedance.game.showmaker.lib.common.remote

/**
 * Description: Callback for FFmpeg command results and progress.
 */
interface ResultCallback {
    /**
     * Code 0 means success; callers here pass nonzero values as failures.
     */
    fun onResult(code: Int, msg: String = "")
    fun onProgress(progress: Float)
}
