/*
 * Manages the module's storage root and its SharedPreferences values. initDirs picks the root once
 * per process, under external files in debug mode or internal files otherwise, and wipes it, so
 * each run starts empty. The other methods read and write one preferences file, and stored
 * settings are parsed back into JSON.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common

import android.content.Context
import java.io.File
import org.json.JSONObject

object StorageManager {

    const val ROOT_DIR = "g_screen_records"

    const val VE_RES_DIR = "ve_res_dir"

    const val VE_RES_DIR_TEMP = "ve_res_temp_dir"

    const val COVER_RES_DIR = "cover_res_dir"

    const val COVER_OUTPUT_DIR = "cover_output_dir"

    const val RECORD_VIDEO_DIR = "record_video_dir"

    const val ORG_MP4_PREFIX = "org_screen_record"

    const val RECORD_VIDEO_PREFIX = "record_video"

    const val ORG_PCM_PREFIX = "deprecated_org_pcm"

    const val SP_FILE_NAME = "screenrecord"
    const val SP_KEY_OPT_AUDIO_REALTIME = "optAudioRealTime"
    const val SP_KEY_REPLAY_SETTINGS = "g_replay_settings"
    const val SP_KEY_PENDING_QUERY_IDS = "pending-query-ids"
    const val SP_KEY_PENDING_HL_URLS = "pending-HL-urls"

    var rootDir: File? = null


    /**
     * Because of the early return, records from an earlier run are deleted only on the first call.
     * Any exception is logged; if getExternalFilesDir returned null, rootDir stays null and a
     * later call tries again.
     */
    fun initDirs(app: Context) {
        if (rootDir != null) {
            return
        }
        if (rootDir == null) {
            try {
                rootDir = if (ReplayManager.debug) {
                    app.getExternalFilesDir(ROOT_DIR)
                } else {
                    File(app.filesDir, ROOT_DIR)
                }
                clearDir()
                rootDir!!.also {
                    CommonUtil.removeDir(it.absolutePath)
                }.mkdirs()
            } catch (e: Exception) {
                CommonUtil.debugLog("删除rootDir失败", e)
                e.printStackTrace()
            }
        }

    }

    private fun clearDir() {
        for (dir in listOf(rootDir)) {
            dir?.let {
                val children = it.listFiles()
                children?.let {
                    for (child in children) {
                        if (child.isFile) {
                            child.delete()
                        } else {
                            CommonUtil.removeDir(child.absolutePath)
                        }
                    }
                }
            }
            dir?.mkdirs()
        }
    }

    fun saveSpSettings(context: Context, settings: String) {
        val sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
        sp.edit().putString(SP_KEY_REPLAY_SETTINGS, settings).apply()
    }

    /**
     * A missing key, or text that is not a JSON object, gives an empty JSONObject and not an
     * exception.
     */
    fun getSpSettings(context: Context): JSONObject {
        val sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
        return try {
            JSONObject(sp.getString(SP_KEY_REPLAY_SETTINGS, "") ?: "")
        } catch (e : Throwable) {
            e.printStackTrace()
            return JSONObject()
        }
    }

    fun saveAudioRealTime(context: Context, optAudioRealTime: Int) {
        context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit().putInt(SP_KEY_OPT_AUDIO_REALTIME, optAudioRealTime).apply()
    }

    /**
     * True only when the stored value is exactly 1; a missing value defaults to 0, which gives
     * false.
     */
    fun optAudioRealTime(context: Context): Boolean {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getInt(SP_KEY_OPT_AUDIO_REALTIME, 0) == 1
    }

    /**
     * Shares the preferences file with the SP_KEY entries, so a key that matches one of them
     * overwrites it.
     */
    fun saveInt(context: Context, key: String, value: Int) {
        context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
    }

    fun optInt(context: Context, key: String, def: Int): Int {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getInt(key, def)
    }
}
