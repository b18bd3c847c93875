/*
 * Holds a single shared Gson instance, created once with default settings.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.google.gson.Gson

object JsonUtil {

    val gson: Gson = Gson()
}
