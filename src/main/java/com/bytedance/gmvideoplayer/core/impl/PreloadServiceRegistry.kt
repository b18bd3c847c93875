package com.bytedance.gmvideoplayer.core.impl

import android.content.Context
import com.bytedance.gmvideoplayer.player.base.preload.PreloadService
import com.bytedance.gmvideoplayer.player.base.preload.PreloadServiceFactory
import com.bytedance.gmvideoplayer.player.multiprocess.main.MultiProcessPreloader

internal object PreloadServiceRegistry {
    private val proxyServices: HashMap<Class<out PreloadService?>, MultiProcessPreloader?> = HashMap()

    fun getService(
        context: Context,
        clazz: Class<out PreloadService?>,
        multiProcess: Boolean
    ): PreloadService? =
        if (!multiProcess) {
            // A new service is created on every call here and is not cached.
            PreloadServiceFactory.create(clazz)?: null
        } else{
            // Every access takes the lock. The check under the lock makes sure only one
            // MultiProcessPreloader is created per class.
            synchronized(this) {
                proxyServices[clazz]?: MultiProcessPreloader(context, clazz).also { proxyServices[clazz] = it }
            }
        }
}
