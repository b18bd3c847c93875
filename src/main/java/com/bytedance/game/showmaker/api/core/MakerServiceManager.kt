/*
 * Gives static entry points that forward Maker calls to a core service implementation found at
 * runtime by reflection. getService maps an interface name to an implementation class name, and
 * getImpl loads and caches that instance. When loading fails, lookups return null, and the
 * forwarding methods then do nothing, except onGameStart and onGameStop, which log an error.
 */
package com.bytedance.game.showmaker.api.core

import android.util.Log
import com.bytedance.game.showmaker.api.core.model.IIndieCallback
import com.bytedance.game.showmaker.api.core.model.MakerConfig
import com.bytedance.game.showmaker.api.core.model.MakerTokenInvalidCallback
import org.json.JSONObject
import java.util.HashMap
import kotlin.jvm.JvmStatic

object MakerServiceManager {
    private const val TAG = "MakerServiceManager"
    /**
     * Instances keyed by implementation class name, touched only inside the synchronized getImpl;
     * failed loads are not stored, so they are retried on every lookup.
     */
    private val managerMap: MutableMap<String, Any> = HashMap()

    @Volatile
    private var sHasDebugImpl: Boolean = true

    /**
     * 初始化 Maker 服务
     *
     * @param config Maker 初始化配置
     * @param callback 初始化完成回调
     */
    @JvmStatic
    fun init(config: MakerConfig, callback: IIndieCallback<String>?) {
        getService(IMakerCoreService::class.java)?.init(config, callback)
    }

    /**
     * 设置是否为测试模式
     */
    @JvmStatic
    fun setDebug(debug: Boolean) {
        getService(IMakerCoreService::class.java)?.setDebug(debug)
    }

    /**
     * 设置是否为沙箱模式
     */
    @JvmStatic
    fun setSandbox(isSandBox: Boolean) {
        getService(IMakerCoreService::class.java)?.setSandbox(isSandBox)
    }

    /**
     * 更新 Maker 授权 Token
     */
    @JvmStatic
    fun updateAccessToken(accessToken: String?) {
        getService(IMakerCoreService::class.java)?.updateAccessToken(accessToken)
    }

    /**
     * 设置当前游戏所在服务区
     */
    @JvmStatic
    fun updateRegion(region: Int) {
        getService(IMakerCoreService::class.java)?.updateRegion(region)
    }

    @JvmStatic
    fun setTokenInvalidCallback(callback: MakerTokenInvalidCallback?) {
        getService(IMakerCoreService::class.java)?.setTokenInvalidCallback(callback)
    }

    @JvmStatic
    fun monitorEvent(serviceName: String?, category: JSONObject?, metric: JSONObject?, extra: JSONObject?) {
        getService(IMakerCoreService::class.java)?.monitorEvent(serviceName, category, metric, extra)
    }

    @JvmStatic
    fun onGameStart() {
        val service = getService(IMakerCoreService::class.java)

        // Unlike the other forwarding methods, a missing core service is logged here instead of
        // being skipped silently.
        if (service != null) {
            service.onGameStart()
        } else Log.e(TAG, "onGameStart: IMakerCoreService not found!")
    }

    @JvmStatic
    fun onGameStop() {
        val service = getService(IMakerCoreService::class.java)

        if (service != null) {
            service.onGameStop()
        } else Log.e(TAG, "onGameStop: IMakerCoreService not found!")
    }

    @JvmStatic
    fun <T> getService(clazz: Class<T>): T? {
        // A null canonical name, as for anonymous classes, yields null; clazz.cast throws
        // ClassCastException if the cached object is not a T.
        val any: Any = getService(clazz.canonicalName) ?: return null
        return clazz.cast(any)
    }

    @JvmStatic
    fun getService(className: String?): Any? {
        // Four known interface names map to fixed implementation classes, for example
        // IRecordService to impl.record.RecordService; any other name is loaded as the class
        // itself.
        return when {
            className == null -> {
                null
            }
            className == IMakerCoreService::class.java.canonicalName -> {
                getImpl("com.bytedance.game.showmaker.impl.core.MakerCoreService")
            }
            className == "com.bytedance.game.showmaker.api.record.IRecordService" -> {
                getImpl("com.bytedance.game.showmaker.impl.record.RecordService")
            }
            className == "com.bytedance.game.showmaker.api.cloud.ICloudRecordService" -> {
                getImpl("com.bytedance.game.showmaker.impl.cloud.CloudRecordService")
            }
            className == "com.bytedance.game.showmaker.api.simple.ISimpleService" -> {
                getImpl("com.bytedance.game.showmaker.impl.simple.SimpleService")
            }
            else -> {
                getImpl(className)
            }
        }
    }

    @Synchronized
    private fun getImpl(className: String): Any? {
        // Catching Throwable turns a missing class, a missing no-argument constructor or a
        // throwing constructor into a logged null.
        return try {
            if (managerMap.containsKey(className)) {
                // Non-null because only successfully created objects are ever put into the map.
                managerMap[className]!!
            } else {
                val clz = Class.forName(className)
                val obj = clz.newInstance()
                managerMap[className] = obj
                obj
            }
        } catch (th: Throwable) {
            Log.e(TAG, "getImpl: $className not found!")
            null
        }
    }
}
