/*
 * Implements Player and PlayerView by forwarding calls to a player wrapper created over a bound
 * service connection. Construction posts a bind to the main looper. Until the bind callback builds
 * the wrapper, commands wait in playerActions, are replayed in order, and then the wrapper is
 * stored. Queries such as getFrame and isPlaying go through callOrDefault with the current
 * wrapper, which is null before connection. Each listener gets one wrapper kept in playerMap, so
 * that removal can pass the same wrapper that was registered.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.main

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.bytedance.gmvideoplayer.player.base.api.Player
import com.bytedance.gmvideoplayer.player.base.api.PlayerStateListener
import com.bytedance.gmvideoplayer.player.base.api.PlayerView
import com.bytedance.gmvideoplayer.player.multiprocess.ICommonPlayerWrapper
import com.bytedance.gmvideoplayer.player.multiprocess.IPlayerStateListenerWrapper
import com.bytedance.gmvideoplayer.player.multiprocess.utils.callOrDefault
import com.bytedance.gmvideoplayer.player.multiprocess.utils.callSafely

class LocalCommonPlayer(context: Context, playerClass: Class<out PlayerView>) : Player, PlayerView {

    /**
     * Without this map, removePlayerStateListener could not find the wrapper instance that was
     * registered with the player.
     */
    private val playerMap = HashMap<PlayerStateListener, IPlayerStateListenerWrapper>()

    private val mainHandler = Handler(Looper.getMainLooper())

    private val connector = PlayerServiceConnector(context)

    private var player: ICommonPlayerWrapper? = null

    // Actions issued before the remote player is connected; replayed once it is created.
    private var playerActions = arrayListOf<(ICommonPlayerWrapper) -> Unit>()

    init {
        // Binding runs on the main looper after the constructor returns, so the player is always
        // null right after construction.
        mainHandler.post {
            connector.bind {
                val playerWrapper = it.createCommonPlayerWrapper(playerClass.name)
                // Actions replay in queued order; for example, setUrl then play issued early still
                // run as setUrl then play.
                playerActions.forEach { action ->
                    callSafely(playerWrapper, action)
                }
                playerActions.clear()
                // The wrapper is stored only after the queue is drained, so until then usePlayer
                // keeps queuing instead of running ahead of pending actions.
                player = playerWrapper
            }
        }
    }

    override fun setSurface(surface: Surface?) {
        usePlayer(SurfaceSetter(surface))
    }

    override val behaviour: Player get() = this

    override fun release() {
        usePlayer(ReleaseAction)
        // Unbind is posted to the main looper, so it runs after tasks already queued there, such
        // as the bind posted in init.
        mainHandler.post { connector.unbind() }
    }

    override fun getFrame(): Bitmap? = callOrDefault(player, null, FrameFetcher)

    override fun forceDraw() =
        super<Player>.forceDraw()

    override fun setUrl(url: String?) {
        usePlayer(UrlSetter(url))
    }

    override fun play() {
        usePlayer(PlayAction)
    }

    override fun pause() {
        usePlayer(PauseAction)
    }

    override fun stop() {
        usePlayer(StopAction)
    }

    /**
     * Returns false while no wrapper is connected.
     */
    override fun isPlaying(): Boolean = callOrDefault(player, false, PlayingChecker)

    override fun addPlayerStateListener(listener: PlayerStateListener) {
        // Duplicate adds are ignored, so each listener is wrapped and registered at most once.
        if (playerMap.containsKey(listener)) {
            return
        }
        val listenerWrapper = InterprocessPlayerStateListener(listener)
        playerMap[listener] = listenerWrapper
        usePlayer {
            it.behaviour.addPlayerStateListener(listenerWrapper)
        }
    }

    override fun removePlayerStateListener(listener: PlayerStateListener) {
        // An unknown listener returns here without touching the player.
        val listenerWrapper = playerMap.remove(listener) ?: return
        usePlayer {
            it.behaviour.removePlayerStateListener(listenerWrapper)
        }
    }

    /**
     * Runs the action at once when connected; otherwise queues it for the bind callback to replay.
     */
    private fun usePlayer(action: (ICommonPlayerWrapper) -> Unit) {
        val player = this.player
        if (player != null) {
            callSafely(player, action)
        } else {
            playerActions.add(action)
        }
    }
}
