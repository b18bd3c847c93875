/*
 * Turns a black FrameLayout into its own window, added and removed through the activity's
 * WindowManager. Show and dismiss are guarded by isShowing, so repeated calls do nothing.
 * Subclasses get onPageShow after a successful add. They get onPageDismiss with the milliseconds
 * the view was on screen.
 */
package com.bytedance.gmvideoplayer.core.impl_native.floating

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.WindowManager
import android.widget.FrameLayout

abstract class BaseFloatingView(
    protected val activity: Activity,
    width: Int,
    height: Int
) : FrameLayout(activity) {

    protected val windowManager: WindowManager = activity.windowManager
    protected val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
    var isShowing = false
        private set
    private var showTime: Long = 0

    init {
        super.setBackgroundColor(Color.BLACK)
        layoutParams.width = width
        layoutParams.height = height
        // Top-left gravity makes layoutParams.x and y offsets from the screen's top-left corner.
        layoutParams.gravity = Gravity.TOP or Gravity.LEFT
        // The window never takes focus, and touches outside it go on to the windows behind.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        // The activity's fullscreen flag and system UI visibility are copied so this window
        // follows the activity's screen mode.
        val activityWindow = this.activity.window

        // 兼容fullscreen flag
        if (activityWindow.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0) {
            layoutParams.flags =
                layoutParams.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        }

        // 设置system ui visibility
        layoutParams.systemUiVisibility = this.activity.window.attributes.systemUiVisibility
    }

    fun show() {
        if (isShowing) {
            return
        }

        // Window manager failures are swallowed. isShowing only changes after addView returns, so
        // a failed add leaves the view not showing.
        try {
            windowManager.addView(this, layoutParams)
            isShowing = true
            showTime = System.currentTimeMillis()
            onPageShow()
        } catch (t: Throwable) {
            // ignore exception
        }
    }

    fun dismiss() {
        if (!isShowing) {
            return
        }

        try {
            windowManager.removeViewImmediate(this)
            isShowing = false
            // The duration is now minus showTime: shown at 1000 and dismissed at 4500 gives 3500
            // ms.
            onPageDismiss(System.currentTimeMillis() - showTime)
        } catch (t: Throwable) {
            // ignore exception
        }
    }

    protected open fun onPageShow() {

    }

    protected open fun onPageDismiss(duration: Long) {

    }
}
