/*
 * Reads string values from the app's manifest meta-data through PackageManager.
 */
package com.bytedance.ttgame.module.screenrecord

import android.content.Context
import android.content.pm.PackageManager

import timber.log.Timber

object MetaUtil {
    private const val TAG = "MetaUtil"
    const val PUBLIC_KEY_SUB_PROCESS_INIT_CALLBACK = "gsdk_replay_edit_process_callback"

    /**
     * Returns null when the key is absent, and an empty string when anything throws, such as a
     * null metaData bundle when the manifest declares none.
     */
    fun parseStringInMeta(context: Context, metaKey: String): String? {
        return try {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(context.packageName,
                PackageManager.GET_META_DATA)

            val ret = applicationInfo.metaData.getString(metaKey)

            Timber.tag("screenrecord-debug").d("$TAG parseClassPath metaKey = $metaKey, value = $ret")
            ret
        } catch (e : Throwable) {
            e.printStackTrace()
            ""
        }
    }
}
