/*
 * Adapts a preload service, named by class and built through PreloadServiceFactory, to the
 * IPreloadServiceWrapper binder interface. Each call is forwarded directly on the calling thread.
 * preload wraps the remote listener so its callbacks cross back over the binder through
 * callSafely: a null listener is skipped, and a failing remote call is reported and then ignored.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.sub

import android.content.Context
import com.bytedance.gmvideoplayer.player.base.preload.PreloadCallback
import com.bytedance.gmvideoplayer.player.base.preload.PreloadConfig
import com.bytedance.gmvideoplayer.player.base.preload.PreloadService
import com.bytedance.gmvideoplayer.player.base.preload.PreloadServiceFactory
import com.bytedance.gmvideoplayer.player.multiprocess.IPreloadListenerWrapper
import com.bytedance.gmvideoplayer.player.multiprocess.IPreloadServiceWrapper
import com.bytedance.gmvideoplayer.player.multiprocess.utils.callSafely

class RemotePreloadServiceWrapper(private val context: Context, clazzName: String) :
    IPreloadServiceWrapper.Stub() {
    /**
     * Class.forName throws if the name is unknown, so construction of this wrapper fails as well.
     */
    private val service: PreloadService =
        PreloadServiceFactory.create(Class.forName(clazzName) as Class<out PreloadService>)

    override fun init(config: PreloadConfig?) {
        service.init(context, config)
    }

    override fun preload(url: String?, listener: IPreloadListenerWrapper?) {
        service.preload(url, PreloadListenerAdapter(listener))
    }

    override fun getLocalFilePath(url: String?): String? {
        return service.getLocalFilePath(url)
    }

    override fun getPreloadProgress(url: String?): Float {
        return service.getPreloadProgress(url)
    }

    override fun clearCache() {
        service.clearCache()
    }

    /**
     * Holds a possibly null remote listener. Neither callback ever throws back into the preload
     * service.
     */
    private class PreloadListenerAdapter(private val listener: IPreloadListenerWrapper?) : PreloadCallback {
        override fun onPreloadSuccess(url: String?, localPath: String?) {
            listener.callSafely { it.onPreloadSuccess(url, localPath) }
        }

        override fun onPreloadError(url: String?, code: Int, message: String?) {
            listener.callSafely { it.onPreloadError(url, code, message) }
        }
    }
}
