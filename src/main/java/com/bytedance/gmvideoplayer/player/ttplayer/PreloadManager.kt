/*
 * Implements the preload service on top of TTVideoEngine's data loader. init configures the cache
 * directory and size and starts the loader, preload queues a URL download, and the query methods
 * read the engine's cache info. Every operation addresses the cache by a key derived from the URL
 * hash, and TTPlayer uses the same buildCacheKey so playback can reuse preloaded bytes. Preload
 * start and finish are timed through the shared RequestTimer.
 */
package com.bytedance.gmvideoplayer.player.ttplayer

import android.content.Context
import com.bytedance.gmvideoplayer.player.base.preload.PreloadCallback
import com.bytedance.gmvideoplayer.player.base.preload.PreloadConfig
import com.bytedance.gmvideoplayer.player.base.preload.PreloadService
import com.ss.ttvideoengine.IPreLoaderItemCallBackListener
import com.ss.ttvideoengine.PreLoaderItemCallBackInfo
import com.ss.ttvideoengine.PreloaderURLItem
import com.ss.ttvideoengine.TTVideoEngine
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

internal class PreloadManager : PreloadService {

    private val initialized = AtomicBoolean(false)
    private val requestTimer = RequestTimer()

    override fun init(context: Context, config: PreloadConfig?) {
        // getAndSet lets only the first call configure the engine; later calls return at once,
        // even with a different config.
        if (initialized.getAndSet(true)) {
            return
        }
        // A configured path wins; otherwise the cache goes in a gmttplayer_cache folder under the
        // app's files directory.
        val cacheDir =
            config?.cacheDirPath?.run {
                File(this)
            } ?: File(context.filesDir, "gmttplayer_cache")
        if (!cacheDir.exists()) {
            cacheDir.mkdir()
        }
        TTVideoEngine.setStringValue(0, cacheDir.path)
        val maxCacheSize =
            if (config != null && config.maxCacheSize > 0) config.maxCacheSize else 300 * 1024 * 1024
        TTVideoEngine.setIntValue(1, maxCacheSize)
        TTVideoEngine.startDataLoader(context.applicationContext)
    }

    override fun preload(url: String?, callback: PreloadCallback?) {
        // A null URL is ignored: no task is queued and the callback is never invoked.
        if (url == null) {
            return
        }
        val preloadItem = PreloaderURLItem(
            buildCacheKey(url),
            null,
            Int.MAX_VALUE,
            arrayOf<String>(url)
        )
        preloadItem.setPriorityLevel(10000)
        preloadItem.setCallBackListener(object : IPreLoaderItemCallBackListener {
            override fun preloadItemInfo(info: PreLoaderItemCallBackInfo) {
                // Other keys are ignored, so only finish and failure end the timer and reach the
                // callback.
                when (info.key) {
                    // preload finished
                    2 -> {
                        requestTimer.markEnd(url, 0, null)
                        callback?.onPreloadSuccess(url, info.preloadDataInfo?.mLocalFilePath)
                    }
                    // preload failed
                    3 -> {
                        // A failure without error details is reported with code -1 and a null
                        // message.
                        val code = info.preloadError?.code ?: -1
                        val msg = info.preloadError?.description
                        requestTimer.markEnd(url, code, msg)
                        callback?.onPreloadError(url, code, msg)
                    }
                }
            }
        })
        TTVideoEngine.addTask(preloadItem)
        requestTimer.markStart(url)
    }

    override fun getLocalFilePath(url: String?): String? {
        val cacheInfo = TTVideoEngine.getCacheInfo(buildCacheKey(url))
        if (cacheInfo != null) {
            // A path is returned only when the bytes cached from offset zero cover the whole
            // media, e.g. 500 cached of 1000 gives null.
            return if (cacheInfo.mCacheSizeFromZero < cacheInfo.mMediaSize) {
                null
            } else {
                cacheInfo.mLocalFilePath
            }
        }
        return null
    }

    override fun getPreloadProgress(url: String?): Float {
        val cacheInfo = TTVideoEngine.getCacheInfo(buildCacheKey(url))
        if (cacheInfo != null) {
            // Guards against an unknown or zero media size; otherwise e.g. 250 cached of 1000
            // gives 0.25.
            return if (cacheInfo.mMediaSize <= 0) {
                0f
            } else {
                cacheInfo.mCacheSizeFromZero * 1.0f / cacheInfo.mMediaSize
            }
        }
        return 0f
    }

    override fun clearCache() {
        TTVideoEngine.clearAllCaches()
    }

    fun isLoaderRunning() = TTVideoEngine.dataLoaderIsRunning()

    /**
     * Equal URLs always map to the same key, e.g. hashes of -42 and 42 both give key_42; a null
     * URL hashes to 0 and yields key_0.
     */
    fun buildCacheKey(url: String?) = "key_${Math.abs(url.hashCode())}"

}
