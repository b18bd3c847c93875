/*
 * Builds an on-demand TTPlayer wrapper for an activity and hands it to a FloatingViewManager,
 * which shows it either as a window (type 0) or fullscreen (type 1). Playback calls go to the
 * player, while display and release calls go to the floating view manager. The loop flag mirrors
 * the last setLoop value, which isLoop and subclasses read.
 */
package gsdk.impl.gamevideoplayer.nativeplayer

import android.app.Activity
import com.bytedance.gmvideoplayer.core.impl_native.core.DemandPlayerBuilder
import com.bytedance.gmvideoplayer.core.impl_native.core.DemandPlayerWrapper
import com.bytedance.gmvideoplayer.core.impl_native.floating.FloatingViewManager
import com.bytedance.gmvideoplayer.core.impl_native.renderer.DefaultRenderer
import com.bytedance.gmvideoplayer.player.base.api.VideoPlayer
import com.bytedance.gmvideoplayer.player.ttplayer.TTPlayer
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.module.gamevideoplayer.api.nativeplayer.IFloatingPlayer
import org.json.JSONObject

abstract class BaseFloatingPlayer(
    activity: Activity,
    width: Int,
    height: Int,
) : IFloatingPlayer {
    internal val floatingWindow: FloatingViewManager
    internal val player: VideoPlayer
    private val core: DemandPlayerWrapper
    internal var loop: Boolean = false

    init {
        // Multiprocess is on unless the cached "gsdk_game_video_player" JSON sets
        // enable_floating_player_multiprocess. A missing cache service, an empty string or a
        // missing key all give true, and the value found is cast to Boolean.
        core = DemandPlayerBuilder(activity)
            .setPlayerClass(TTPlayer::class.java)
            .setRenderer(DefaultRenderer())
            .setMultiProcessEnabled(
                (ModuleManager.getService(ICacheService::class.java)?.optString(
                    "gsdk_game_video_player",
                    ""
                )?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
                    ?.opt("enable_floating_player_multiprocess")
                    ?: true) as Boolean
            )
            .setActivity(activity)
            .build()

        // The wrapper's behaviour object is used as the VideoPlayer that all playback methods
        // call.
        player = core.player.behaviour as VideoPlayer
        // The manager gets the built wrapper and the requested size, and is bound to the same
        // activity.
        floatingWindow = FloatingViewManager(activity, core, width, height).apply {
            bindContext(activity)
        }
    }

    override fun showFullscreen() {
        floatingWindow.showView(1)
    }

    override fun showWindow() {
        floatingWindow.showView(0)
    }

    override fun setUrl(url: String) = player.setUrl(url)

    override fun setLoop(enabled: Boolean) {
        loop = enabled
        player.setLoop(enabled)
    }

    override fun play() = player.play()

    override fun pause() = player.pause()

    /**
     * Release goes through the floating window rather than the player.
     */
    override fun release() = floatingWindow.release()

    override fun isPlaying() = player.isPlaying()

    override fun isLoop() = loop
}
