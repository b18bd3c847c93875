/*
 * Installs Play Core's SplitCompat for an activity's or a service's application through
 * reflection, so this code links and runs even when that library is absent. Any failure to find or
 * invoke it is logged and swallowed.
 */
package com.bytedance.game.showmaker.service.aab

import android.app.Activity
import android.app.Service
import android.content.Context
import android.util.Log

object AabUtil {

    fun installSplitCompat(activity: Activity) {
        try {
            val splitCompat = Class.forName("com.google.android.play.core.splitcompat.SplitCompat")
            // install is static, so the receiver given to invoke is null, and the application
            // context is passed instead of the component itself.
            splitCompat.getDeclaredMethod("install", Context::class.java)
                .invoke(null, activity.application)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("AabUtil", "checkInject($activity) didn't find SplitCompat")
        }
    }

    fun installSplitCompat(service: Service) {
        try {
            val splitCompat = Class.forName("com.google.android.play.core.splitcompat.SplitCompat")
            splitCompat.getDeclaredMethod("install", Context::class.java)
                .invoke(null, service.application)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("AabUtil", "checkInject($service) didn't find SplitCompat")
        }
    }
}
