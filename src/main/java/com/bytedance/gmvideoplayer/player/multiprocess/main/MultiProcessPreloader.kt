/*
 * Implements PreloadService by forwarding each call to a preload service wrapper that a
 * PlayerServiceConnector obtains from the player service bound through it. Until the bind callback
 * delivers that wrapper, the init config and requested URLs are held here, then replayed on the
 * new wrapper before it is stored in service. Per-URL callbacks live in a map, while one shared
 * binder listener receives all results and posts them to the main thread, where the matching
 * callback is removed and invoked. Path and progress queries pass null and 0f as the fallbacks to
 * callOrDefault.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.main

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bytedance.gmvideoplayer.player.base.preload.PreloadCallback
import com.bytedance.gmvideoplayer.player.base.preload.PreloadConfig
import com.bytedance.gmvideoplayer.player.base.preload.PreloadService
import com.bytedance.gmvideoplayer.player.multiprocess.IPreloadListenerWrapper
import com.bytedance.gmvideoplayer.player.multiprocess.IPreloadServiceWrapper
import com.bytedance.gmvideoplayer.player.multiprocess.utils.callOrDefault
import com.bytedance.gmvideoplayer.player.multiprocess.utils.callSafely

class MultiProcessPreloader(context: Context, preloadServiceClass: Class<out PreloadService>) : PreloadService {

    private var service: IPreloadServiceWrapper? = null
    private val connector = PlayerServiceConnector(context.applicationContext)
    private val pendingUrls = arrayListOf<String>()
    private val listeners = hashMapOf<String, PreloadCallback>()
    private val handler = Handler(Looper.getMainLooper())
    private val listener = PreloadListener()

    init {
        // The lambda runs from the connector's onServiceConnected; replay happens before service
        // is assigned, so calls made until then keep going to the queues.
        connector.bind {
            val s = it.createPreloadServiceWrapper(preloadServiceClass.name)
            // Replay the init and preload requests made before the service was connected
            if (ready) {
                s.callSafely {
                    it.init(pendingCallback)
                }
            }
            pendingUrls.iterator().forEach { url ->
                s.callSafely {
                    it.preload(url, listener)
                }
            }
            // Emptying the queue stops URLs from being sent again if the callback runs on a later
            // reconnection.
            pendingUrls.clear()
            service = s
        }
    }

    private var ready = false
    private var pendingCallback: PreloadConfig? = null
    override fun init(context: Context, config: PreloadConfig?) {
        service?.let {
            it.callSafely {
                it.init(config)
            }
        } ?: kotlin.run {
            ready = true
            pendingCallback = config
        }
    }

    override fun preload(url: String?, callback: PreloadCallback?) {
        url?.let {
            // A later request for the same URL overwrites the earlier callback, so only the newest
            // one is notified.
            callback?.let { listeners[url] = it }
            service?.let {
                it.callSafely {
                    it.preload(url, listener)
                }
            } ?: kotlin.run {
                // Only the URL is queued; replay pairs it with the shared listener, and the
                // callback is already in listeners.
                pendingUrls.add(it)
            }
        }
    }

    override fun getLocalFilePath(url: String?): String? {
        return service.callOrDefault(null) {
            it.getLocalFilePath(url)
        }
    }

    override fun getPreloadProgress(url: String?): Float {
        return service.callOrDefault(0f) { it.getPreloadProgress(url) }
    }

    override fun clearCache() {
        service.callSafely {
            it.clearCache()
        }
    }

    private inner class PreloadListener : IPreloadListenerWrapper.Stub() {
        override fun onPreloadSuccess(url: String?, localPath: String?) {
            url?.let {
                // Results come in on binder threads; posting to the main looper keeps the callback
                // invocations on the main thread.
                handler.post {
                    // Removing the entry means each callback fires at most once, and a second
                    // result for the same URL finds nothing.
                    listeners.remove(it)?.onPreloadSuccess(url, localPath)
                }
            }
        }

        override fun onPreloadError(url: String?, code: Int, msg: String?) {
            url?.let {
                handler.post {
                    listeners.remove(it)?.onPreloadError(it, code, msg)
                }
            }
        }
    }
}
