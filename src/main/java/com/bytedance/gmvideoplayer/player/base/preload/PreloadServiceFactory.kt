package com.bytedance.gmvideoplayer.player.base.preload

import java.util.concurrent.ConcurrentHashMap

/**
 * Makes preload services from their class (a public no-argument constructor): [create] a new one
 * each time, [get] one shared instance per class.
 */
object PreloadServiceFactory {
    private val instances = ConcurrentHashMap<Class<*>, PreloadService>()

    fun create(clazz: Class<out PreloadService?>): PreloadService =
        clazz.getDeclaredConstructor().newInstance() as PreloadService

    fun <T : PreloadService> get(clazz: Class<T>): T =
        clazz.cast(instances.getOrPut(clazz) { create(clazz) })
}
