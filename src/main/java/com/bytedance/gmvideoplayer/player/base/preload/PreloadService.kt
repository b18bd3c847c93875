package com.bytedance.gmvideoplayer.player.base.preload

import android.content.Context

/**
 * Fetches media ahead of playback into a local cache and tells where a URL's copy is and how much
 * of it is there.
 */
interface PreloadService {
    fun init(context: Context, config: PreloadConfig?)

    fun preload(url: String?, callback: PreloadCallback?)

    /** The cached file of url once it is complete, else null. */
    fun getLocalFilePath(url: String?): String?

    /** The share of url cached so far, 0 to 1. */
    fun getPreloadProgress(url: String?): Float

    fun clearCache()
}
