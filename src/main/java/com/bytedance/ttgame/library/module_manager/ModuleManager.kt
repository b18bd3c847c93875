package com.bytedance.ttgame.library.module_manager

import android.content.Context
import com.bytedance.ttgame.library.module_manager.servicemap.__GSDKServiceMap__
import java.util.concurrent.ConcurrentHashMap

/**
 * Finds a module's service through [__GSDKServiceMap__]: the first mapped class that is in the
 * build is created once by reflection and cached. A `Proxy__` class wraps the implementation:
 * [getService] hands out the implementation (`getProxy()`), [getPublicService] the wrapper.
 */
object ModuleManager {

    var appContext: Context? = null

    private val instances = ConcurrentHashMap<String, Any>()

    fun <T> getService(clazz: Class<T>): T? {
        val instance = getPublicService(clazz) ?: return null
        return clazz.cast(unwrap(instance))
    }

    /** The implementation named [className] among the services created so far, or null. */
    fun getCreatedService(className: String): Any? =
        instances.values.map(::unwrap).firstOrNull { it.javaClass.name == className }

    private fun unwrap(instance: Any): Any =
        instance.javaClass.methods.firstOrNull { it.name == "getProxy" && it.parameterCount == 0 }
            ?.invoke(instance) ?: instance

    fun <T> getPublicService(clazz: Class<T>): T? {
        instances[clazz.name]?.let { return clazz.cast(it) }
        val names = __GSDKServiceMap__.serviceMap[clazz.name] ?: return null
        for (name in names) {
            val type = try {
                Class.forName(name)
            } catch (e: ClassNotFoundException) {
                continue
            }
            val created = instances.getOrPut(clazz.name) { type.getDeclaredConstructor().newInstance() }
            return clazz.cast(created)
        }
        return null
    }
}
