package com.bytedance.game.showmaker.lib.common.util

import android.content.Context
import android.content.SharedPreferences
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals

/** The library's preferences file; empty until MakerGlobals has a context. */
object SharedPrefsUtil {
    private const val SP_NAME = "show_maker_sp"

    private fun prefs(): SharedPreferences? =
        MakerGlobals.context?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /** The value stored under [key] if it is a [clazz] (boxed or primitive), else null. */
    @JvmStatic
    fun <T : Any> get(key: String, clazz: Class<T>): T? {
        val value = prefs()?.all?.get(key) ?: return null
        val boxed = clazz.kotlin.javaObjectType
        @Suppress("UNCHECKED_CAST")
        return if (boxed.isInstance(value)) value as T else null
    }

    @JvmStatic
    fun put(key: String, value: Any?) {
        val editor = prefs()?.edit() ?: return
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}
