/*
 * Passes an initializer class across components. The sending side writes its class name into the
 * intent and lets it add its own extras; the receiving component reads the name back and calls its
 * init. The class is resolved by reflection as a Kotlin object with a static INSTANCE field and
 * with methods addParams(Intent) and init(Intent, Context).
 */
package com.bytedance.game.showmaker.service

import android.content.Context
import android.content.Intent
import android.util.Log
import java.lang.reflect.Method

object InitializerHelper {

    private const val LOG_TAG = "InitializerUtil"
    private var initializerInstance: Any? = null
    private var addParamsMethod: Method? = null
    private var initMethod: Method? = null
    private const val KEY_CLASS_NAME = "server_initializer_class_name"

    /**
     * Must be set before addInitializerParams. When it is left empty, Class.forName fails and logs
     * an error, and an empty name is written into the intent.
     */
    var initializerClassName: String = ""

    // Resolves the initializer object and its methods by reflection, once.
    private fun loadInitializer(clsName: String) {
        // Resolution is retried until all three are found. After that, later calls reuse the first
        // class, even when given a different name.
        if (initializerInstance == null || addParamsMethod == null || initMethod == null) {
            try {
                val clazz = Class.forName(clsName)
                val field = clazz.getDeclaredField("INSTANCE")
                // INSTANCE is static, so the argument passed to get is ignored.
                initializerInstance = field.get(clazz)
                addParamsMethod = clazz.getDeclaredMethod("addParams", Intent::class.java)
                initMethod =
                    clazz.getDeclaredMethod("init", Intent::class.java, Context::class.java)
            } catch (t: Throwable) {
                Log.e(LOG_TAG, "initInitializer: reflect error", t)
            }
        }
    }

    fun addInitializerParams(intent: Intent) {
        try {
            loadInitializer(initializerClassName)
            intent.putExtra(KEY_CLASS_NAME, initializerClassName)
            addParamsMethod?.invoke(initializerInstance, intent)
        } catch (t: Throwable) {
            Log.e(LOG_TAG, "addParams error", t)
        }
    }

    fun initInitializer(intent: Intent, context: Context) {
        try {
            val clsName = intent.getStringExtra(KEY_CLASS_NAME) ?: ""
            loadInitializer(clsName)
            initMethod?.invoke(initializerInstance, intent, context)
        } catch (t: Throwable) {
            Log.e(LOG_TAG, "init error", t)
        }
    }
}
