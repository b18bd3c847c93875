package com.bytedance.gmvideoplayer.core.impl_native.core

import android.content.Context
import android.view.View
import com.bytedance.gmvideoplayer.player.base.api.PlayerView

/**
 * A player drawn into a view of its own, the view-based counterpart of PlayerWrapper. Two of its
 * parts go under two names, as its implementers spell them (view/getPlayerView,
 * initialize/bindContext): each name falls back to the other, so an implementer overrides one.
 */
interface NativePlayer {
    val view: View?
        get() = getPlayerView()

    fun initialize(context: Context): Unit = bindContext(context)

    fun bindContext(context: Context): Unit = initialize(context)

    fun getPlayerView(): View? = view

    fun getPlayerApi(): PlayerView

    fun release()
}
