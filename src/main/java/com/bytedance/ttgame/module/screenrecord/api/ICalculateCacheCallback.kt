package com.bytedance.ttgame.module.screenrecord.api

/**
 * Receives the Replay cache size; calculateCacheSize itself returns nothing.
 */
interface ICalculateCacheCallback {
    /**
     * @param size 当前缓存大小
     */
    fun onResult(size: Long)
}
