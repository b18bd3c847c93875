/*
 * Owns one window view and one fullscreen floating view that share a single BaseNativePlayer, and
 * switches which one is on screen. It also exposes that player through NativePlayer. The views sit
 * in a list indexed by the TYPE constants, and most calls take a type to pick one.
 */
package com.bytedance.gmvideoplayer.core.impl_native.floating

import android.app.Activity
import android.content.Context
import android.view.View
import com.bytedance.gmvideoplayer.core.impl_native.core.BaseNativePlayer
import com.bytedance.gmvideoplayer.core.impl_native.core.NativePlayer
import com.bytedance.gmvideoplayer.player.base.api.PlayerView

class FloatingViewManager(
    private val activity: Activity,
    private val player: BaseNativePlayer,
    x: Int = 0,
    y: Int = 0
) : NativePlayer {

    private val views: MutableList<BaseFloatingPlayerView> = ArrayList()
    /**
     * Stays -1 until showView is first called.
     */
    private var currentType: Int = -1

    init {
        // Adding at index 0 and then 1 keeps list positions equal to TYPE_WINDOW and
        // TYPE_FULLSCREEN.
        views.add(TYPE_WINDOW, WindowPlayerView(activity, player, x, y))
        views.add(TYPE_FULLSCREEN, FullscreenPlayerView(activity, player))
    }

    fun getCurrentType(): Int {
        return currentType
    }

    fun showView(type: Int) {
        val views = views
        // Dismissing the other views first detaches the shared player view from them, so the
        // chosen view can attach it when shown.
        for (i in views.indices) {
            // 将不需要show的player移除掉，复用该player view
            if (i != type) {
                views[i].dismiss()
            }
        }
        val currentPlayer = getViewByType(type)
        currentPlayer.showOverlay()
        // The overlay is made visible before the window is added, so it appears with the window.
        // forceDraw comes after show so the player draws into the new window.
        currentPlayer.show()

        // 让player将画面draw给新window
        player.player.behaviour.forceDraw()
        currentType = type
    }

    fun inflateOverlay(viewType: Int, layoutRes: Int) = getViewByType(viewType).setOverlay(layoutRes)

    fun showOverlay(type: Int) = getViewByType(type).showOverlay()

    fun dismissOverlay(type: Int) = getViewByType(type).dismissOverlay()

    fun resetOverlayDismissTimer(type: Int) = getViewByType(type).resetOverlayDismissTimer()

    fun setOverlayAutoDismissForAll(isAutoDismiss: Boolean) {
        views.forEach { view ->
            view.setOverlayAutoDismiss(isAutoDismiss)
        }
    }

    fun setOverlayAutoDismissForView(type: Int, isAutoDismiss: Boolean) = getViewByType(type).setOverlayAutoDismiss(isAutoDismiss)

    private fun getViewByType(type: Int): BaseFloatingPlayerView {
        // Valid types are only 0 and 1; any other, such as 2, throws IllegalArgumentException.
        if (type < 0 || type >= views.size) {
            throw IllegalArgumentException("$type is not exist")
        } else {
            return views[type]
        }
    }

    override fun bindContext(context: Context) {
        player.initialize(context)
    }

    override fun getPlayerView(): View? {
        return player.view
    }

    override fun getPlayerApi(): PlayerView {
        return player.player
    }

    override fun release() {
        // The views are dismissed before the player is released, which also detaches the player
        // view from them.
        views.forEach { it.dismiss() }
        player.release()
    }

    companion object {
        const val TYPE_WINDOW = 0
        const val TYPE_FULLSCREEN = 1
    }
}
