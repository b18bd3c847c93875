package com.bytedance.gmvideoplayer.core.impl_native.core

import android.app.Activity
import android.content.Context
import com.bytedance.gmvideoplayer.core.impl_native.renderer.NativeRenderer
import com.bytedance.gmvideoplayer.player.base.api.PlayerView
import com.bytedance.gmvideoplayer.player.multiprocess.main.LocalDemandPlayer

/**
 * Builds a view-based on-demand player, the counterpart of PlayerWrapperBuilder: the player class
 * runs in the player process when multiprocess is on, else it is created here through its
 * (Context) constructor. Player class and renderer are required.
 */
class DemandPlayerBuilder(private val context: Context) {
    private var playerClass: Class<out PlayerView>? = null
    private var renderer: NativeRenderer? = null
    private var multiProcess = false
    private var activity: Activity? = null

    fun setPlayerClass(playerClass: Class<out PlayerView>): DemandPlayerBuilder {
        this.playerClass = playerClass
        return this
    }

    fun setRenderer(renderer: NativeRenderer): DemandPlayerBuilder {
        this.renderer = renderer
        return this
    }

    fun setMultiProcessEnabled(enabled: Boolean): DemandPlayerBuilder {
        this.multiProcess = enabled
        return this
    }

    fun setActivity(activity: Activity): DemandPlayerBuilder {
        this.activity = activity
        return this
    }

    internal fun build(): DemandPlayerWrapper {
        val playerClass = playerClass ?: throw IllegalArgumentException("player must not be null")
        val renderer = renderer ?: throw IllegalArgumentException("renderer must not be null")
        val player: PlayerView = if (multiProcess) {
            LocalDemandPlayer(context, playerClass)
        } else {
            playerClass.getConstructor(Context::class.java).newInstance(context)
        }
        return DemandPlayerWrapper(player, renderer).apply {
            activity?.let { bindActivity(it) }
        }
    }
}
