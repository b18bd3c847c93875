/*
 * Exposes a PlayerView, built by reflection from a class name, through the ICommonPlayerWrapper
 * stub. Calls that act on the player are posted to the main-thread handler, so they queue behind
 * the creation task posted in init; getFrame reads the player on the calling thread and returns
 * null until the volatile flag shows creation is done.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.sub

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.Surface

import com.bytedance.gmvideoplayer.player.base.api.PlayerView
import com.bytedance.gmvideoplayer.player.multiprocess.ICommonPlayerBehaviourWrapper
import com.bytedance.gmvideoplayer.player.multiprocess.ICommonPlayerWrapper

class RemoteCommonPlayerWrapper(context: Context, className: String) : ICommonPlayerWrapper.Stub() {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Volatile because it is written on the main thread but read by getFrame and the behaviour
     * lookup on the caller's thread.
     */
    @Volatile
    private var isPlayerCreate = false

    private lateinit var player: PlayerView

    private val behaviour: RemoteCommonBehaviourWrapper

    init {
        this.behaviour = RemoteCommonBehaviourWrapper(
            { action -> handler.post { action.invoke(player.behaviour) } },
            { if (isPlayerCreate) player.behaviour else null },
        )

        // The player is created reflectively on the main thread.
        handler.post {
            // Needs a public constructor taking only a Context.
            player = Class.forName(className).getConstructor(Context::class.java).newInstance(context) as PlayerView
            isPlayerCreate = true
        }
    }

    override fun getBehaviour(): ICommonPlayerBehaviourWrapper {
        return behaviour
    }


    override fun setSurface(surface: Surface?) {
        handler.post { player.setSurface(surface) }
    }

    override fun getFrame(): Bitmap? {
        if (isPlayerCreate)
            return player.getFrame()

        return null
    }

    override fun release() {
        handler.post { player.release() }
    }
}
