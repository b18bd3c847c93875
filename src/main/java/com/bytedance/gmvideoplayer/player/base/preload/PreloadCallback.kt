package com.bytedance.gmvideoplayer.player.base.preload

/** Hears how one preload ended. */
interface PreloadCallback {
    fun onPreloadSuccess(url: String?, localPath: String?)

    fun onPreloadError(url: String?, code: Int, msg: String?)
}
