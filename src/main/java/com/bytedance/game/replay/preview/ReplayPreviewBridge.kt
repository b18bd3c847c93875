package com.bytedance.game.replay.preview

import android.content.Context
import com.google.gson.Gson

/**
 * The preview player's native bridge (library "replay_preview"): a preview is described once and
 * handed to the player as a token.
 */
object ReplayPreviewBridge {
    @Volatile
    private var loaded = false

    /** Loads the native library and hands it the app's files folder; later calls do nothing. */
    @JvmStatic
    fun initJNI(context: Context) {
        if (loaded) return
        synchronized(this) {
            if (loaded) return
            System.loadLibrary("replay_preview")
            nativeInit(context.filesDir.absolutePath)
            loaded = true
        }
    }

    /** The token under which the native side keeps this preview's description. */
    @JvmStatic
    fun generateToken(info: PreviewInfo): String {
        if (!loaded) return ""
        return nativeGenerateToken(Gson().toJson(info)) ?: ""
    }

    @JvmStatic
    private external fun nativeInit(dir: String)

    @JvmStatic
    private external fun nativeGenerateToken(description: String): String?
}
