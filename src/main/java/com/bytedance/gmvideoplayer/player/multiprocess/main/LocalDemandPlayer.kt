/*
 * Exposes a video player whose real work happens in a wrapper obtained from a bound player
 * service, serving both as the player's controls and as its view. Construction posts a bind to the
 * main thread, and when the service answers, a wrapper is created for the given view class. Every
 * command goes through usePlayer, which either runs it on the wrapper or queues it until the
 * wrapper exists. Queries do not queue and fall back to defaults instead, while listeners are kept
 * in a map so each has one stable wrapper object.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.main

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.bytedance.gmvideoplayer.player.base.api.DataSource
import com.bytedance.gmvideoplayer.player.base.api.PlayerStateListener
import com.bytedance.gmvideoplayer.player.base.api.PlayerView
import com.bytedance.gmvideoplayer.player.base.api.VideoPlayer
import com.bytedance.gmvideoplayer.player.multiprocess.IDemandPlayerWrapper
import com.bytedance.gmvideoplayer.player.multiprocess.IPlayerService
import com.bytedance.gmvideoplayer.player.multiprocess.IPlayerStateListenerWrapper
import com.bytedance.gmvideoplayer.player.multiprocess.utils.callOrDefault
import com.bytedance.gmvideoplayer.player.multiprocess.utils.callSafely

/**
 * Forwards all calls to a player wrapper created by the player service.
 * Calls made before the service is connected are queued and replayed once the wrapper exists.
 */
class LocalDemandPlayer(context: Context, playerClass: Class<out PlayerView?>) : VideoPlayer,
    PlayerView {
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private val connector: PlayerServiceConnector = PlayerServiceConnector(context)

    /**
     * Stays null until the bind callback stores the created wrapper, which decides whether
     * usePlayer runs or queues.
     */
    private var player: IDemandPlayerWrapper? = null
    /**
     * Pending commands, kept in call order, for example setUrl then play before connection are
     * replayed as setUrl then play.
     */
    private var playerActions: ArrayList<(IDemandPlayerWrapper) -> Unit> = arrayListOf()

    /**
     * Maps each caller listener to its wrapper so removal hands the wrapper the same object that
     * was added.
     */
    private val playerMap = hashMapOf<PlayerStateListener, IPlayerStateListenerWrapper>()

    init {
        mainHandler.post {
            connector.bind { service: IPlayerService ->
                player = service.createDemandPlayerWrapper(playerClass.name).apply {
                    // Queued actions are replayed inside apply, before the wrapper is assigned to
                    // player, and the queue is cleared afterwards.
                    for (function in playerActions) {
                        callSafely(this, function)
                    }
                    playerActions.clear()
                }
            }
        }
    }

    override val behaviour: VideoPlayer get() = this

    override fun setSurface(surface: Surface?) {
        usePlayer { it.setSurface(surface) }
    }

    override fun release() {
        usePlayer { it.release() }
        // Unbinding is posted to the same main handler as the bind, so it runs after the posted
        // bind.
        mainHandler.post { connector.unbind() }
    }

    override fun setUrl(url: String?) {
        usePlayer { it.behaviour.setUrl(url) }
    }

    override fun play() {
        usePlayer { it.behaviour.play() }
    }

    override fun pause() {
        usePlayer { it.behaviour.pause() }
    }

    override fun stop() {
        usePlayer { it.behaviour.stop() }
    }

    override fun isPlaying(): Boolean {
        // Queries are not queued: callOrDefault is given false here, 0.0 for duration and time,
        // and null for the frame.
        return callOrDefault(player, false) { it.behaviour.isPlaying() }
    }

    override fun setData(source: DataSource) {
        usePlayer {
            // The source is wrapped when the action runs, so a queued call wraps it only at
            // replay.
            it.behaviour.setData(InterprocessDataSourceImpl(source))
        }
    }

    override fun setLoop(loop: Boolean) {
        usePlayer { it.behaviour.setLoop(loop) }
    }

    override fun seekTo(seconds: Double) {
        usePlayer { it.behaviour.seekTo(seconds) }
    }

    override fun setSpeed(speed: Double) {
        usePlayer { it.behaviour.setSpeed(speed) }
    }

    override val duration: Double
        get() = callOrDefault(player, 0.0) { it.behaviour.duration }

    override val time: Double
        get() = callOrDefault(player, 0.0) { it.behaviour.time }

    override fun addPlayerStateListener(listener: PlayerStateListener) {
        // A listener already in the map is not added again, so repeated adds register one wrapper.
        if (playerMap.containsKey(listener)) {
            return
        }

        // The entry is recorded at this call, even if the action runs only after connection.
        val wrapper = InterprocessPlayerStateListener(listener)
        playerMap[listener] = wrapper
        usePlayer { player ->
            player.behaviour.addPlayerStateListener(wrapper)
        }
    }

    override fun removePlayerStateListener(listener: PlayerStateListener) {
        if (!playerMap.containsKey(listener)) {
            return
        }

        // The entry is dropped at once; if the matching add is still queued, replay runs the add
        // and then this remove, in that order.
        val wrapper = playerMap.remove(listener) ?: return
        usePlayer { player ->
            player.behaviour.removePlayerStateListener(wrapper)
        }
    }

    override fun getFrame(): Bitmap? {
        return callOrDefault(player, null) { it.frame }
    }

    private fun usePlayer(action: (player: IDemandPlayerWrapper) -> Unit) {
        player?.apply {
            callSafely(this, action)
        } ?: kotlin.run {
            playerActions.add(action)
        }
    }

    override fun forceDraw() {
        usePlayer { it.forceDraw() }
    }
}
