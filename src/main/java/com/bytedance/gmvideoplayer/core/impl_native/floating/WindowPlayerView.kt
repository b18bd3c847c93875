/*
 * A wrap-content floating window placed at the given x, y offsets that the user can drag around.
 * It reports its show and dismiss as the window form.
 */
package com.bytedance.gmvideoplayer.core.impl_native.floating

import android.app.Activity
import android.view.MotionEvent
import android.view.ViewGroup
import com.bytedance.gmvideoplayer.core.impl_native.core.BaseNativePlayer

internal class WindowPlayerView(activity: Activity, player: BaseNativePlayer, x: Int, y: Int) :
    BaseFloatingPlayerView(activity, player, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    private val dragHandler = object : FloatingTouchHandler() {
        // Only the per-event deltas are applied: with x at 100 and a move of dx 20, x becomes 120,
        // and the window is relaid out at once.
        override fun onDragMove(totalX: Int, totalY: Int, dx: Int, dy: Int) {
            layoutParams.x += dx
            layoutParams.y += dy
            windowManager.updateViewLayout(this@WindowPlayerView, layoutParams)
        }
    }

    init {
        // window view初始位置
        layoutParams.x = x
        layoutParams.y = y
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 拖动的接管
        if (dragHandler.onTouch(this, event)) {
            return true
        }
        return super.onTouchEvent(event)
    }

    override fun onPageShow() {
        FloatingEvents.reportPageShow(FloatingEvents.FORM_WINDOW)
    }

    override fun onPageDismiss(duration: Long) {
        FloatingEvents.reportPageDismiss(FloatingEvents.FORM_WINDOW, duration)
    }
}
