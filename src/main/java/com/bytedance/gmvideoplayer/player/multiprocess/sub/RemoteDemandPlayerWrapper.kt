/*
 * Exposes a player view, built in this process, through a binder stub so another process can drive
 * it. The constructor posts creation to the main thread. setSurface, release and behaviour actions
 * are posted to that same queue, so they run after creation, in posting order. getFrame and
 * forceDraw run on the calling thread and return null or do nothing until the volatile flag shows
 * the player exists.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.sub

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.bytedance.gmvideoplayer.player.base.api.PlayerView
import com.bytedance.gmvideoplayer.player.base.api.VideoPlayer
import com.bytedance.gmvideoplayer.player.multiprocess.IDemandPlayerBehaviourWrapper
import com.bytedance.gmvideoplayer.player.multiprocess.IDemandPlayerWrapper

class RemoteDemandPlayerWrapper(context: Context, className: String) : IDemandPlayerWrapper.Stub() {
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var player: PlayerView
    /**
     * Written on the main thread only after player is assigned, so a true value means reading
     * player is allowed from any thread.
     */
    @Volatile
    private var isPlayerCreate: Boolean = false

    /**
     * The first lambda defers an action to the main thread. The second returns the player at once,
     * or null before creation finishes.
     */
    private val behaviour = RemoteDemandBehaviourWrapper(
        { action -> handler.post { action(player.behaviour as VideoPlayer) } },
        { if (isPlayerCreate) player.behaviour as VideoPlayer else null }
    )

    init {
        // The player implementation is instantiated by reflection on the main thread.
        handler.post {
            player = Class.forName(className)
                .getConstructor(Context::class.java)
                .newInstance(context) as PlayerView
            isPlayerCreate = true
        }
    }

    override fun getBehaviour(): IDemandPlayerBehaviourWrapper = behaviour

    override fun setSurface(surface: Surface?) {
        handler.post { player.setSurface(surface) }
    }

    override fun getFrame(): Bitmap? {
        return if (isPlayerCreate) player.getFrame() else null
    }

    override fun forceDraw() {
        if (isPlayerCreate) {
            player.behaviour.forceDraw()
        }
    }

    override fun release() {
        handler.post { player.release() }
    }
}
