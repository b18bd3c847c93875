package gsdk.impl.gamevideoplayer.preload

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.cache.ICacheService
import org.json.JSONObject

/**
 * The player's settings: the keys of the cached JSON setting "gsdk_game_video_player", read anew
 * on each get. An absent cache service, setting or key, or a value of another type, gives the
 * default.
 */
class PreloadSettings private constructor() {

    private fun read(): JSONObject? =
        ModuleManager.getService(ICacheService::class.java)
            ?.optString(SETTINGS_KEY, "")
            ?.takeIf { it.isNotEmpty() }
            ?.let { JSONObject(it) }

    companion object {
        private const val SETTINGS_KEY = "gsdk_game_video_player"
        private val instance = PreloadSettings()

        @JvmStatic
        fun getInstance(): PreloadSettings = instance

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> get(settings: PreloadSettings, key: String, default: T): T {
            val value = settings.read()?.opt(key) ?: return default
            return when (default) {
                is Int -> (value as? Number)?.toInt() as T? ?: default
                is Boolean -> (value as? Boolean) as T? ?: default
                is String -> (value as? String) as T? ?: default
                else -> value as? T ?: default
            }
        }
    }
}
