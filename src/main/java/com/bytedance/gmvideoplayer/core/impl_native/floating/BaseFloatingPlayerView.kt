/*
 * Hosts a shared BaseNativePlayer's view inside a floating window view and lays an optional
 * overlay over it. The player view is added to the inner container when this view is attached to a
 * window and removed again on detach, so one player view can move between floating views. A tap
 * anywhere on the view shows the overlay. While auto-dismiss is on, that tap also schedules the
 * overlay to hide again after three seconds on the main looper.
 */
package com.bytedance.gmvideoplayer.core.impl_native.floating

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import com.bytedance.gmvideoplayer.core.impl_native.common.SixteenByNineFrameLayout
import com.bytedance.gmvideoplayer.core.impl_native.core.BaseNativePlayer

abstract class BaseFloatingPlayerView(
    activity: Activity,
    protected val player: BaseNativePlayer,
    width: Int,
    height: Int
) : BaseFloatingView(activity, width, height) {

    private val playerContainerLayout = SixteenByNineFrameLayout(activity)
    private var overlayView: View? = null

    /**
     * The container takes the height given to the constructor, wraps its width and is centered.
     * The click listener is set through super because this class's own setOnClickListener ignores
     * every call.
     */
    init {
        val layoutParams = FrameLayout.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, height
        )
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        super.addView(playerContainerLayout, layoutParams)
        super.setOnClickListener {
            showOverlay()
        }
    }

    /**
     * Inflates only once: a later call returns the first overlay and ignores the new layout
     * resource. The overlay starts hidden until showOverlay is called.
     */
    fun setOverlay(@LayoutRes layoutRes: Int) = overlayView
        ?: LayoutInflater.from(context).inflate(layoutRes, this, false)
            .apply {
                overlayView = this
                visibility = View.GONE
                playerContainerLayout.addView(this)
            }

    fun showOverlay() {
        overlayView?.let {
            it.visibility = View.VISIBLE
            resetOverlayDismissTimer()
        }
    }

    private val overlayHandler = Handler(Looper.getMainLooper())
    private var isOverlayAutoDismiss = true

    // 重置「隐藏Overlay动作」的延时
    fun resetOverlayDismissTimer() {
        // When auto-dismiss is off nothing is scheduled, so the overlay stays visible until
        // dismissOverlay is called.
        if (isOverlayAutoDismiss) {
            overlayHandler.removeCallbacks(overlayViewDismissAction)
            overlayHandler.postDelayed(overlayViewDismissAction, OVERLAY_DISMISS_TIME)
        }
    }

    private val  overlayViewDismissAction = Runnable {
        overlayView?.visibility = View.GONE
    }

    fun dismissOverlay() {
        overlayView?.visibility = View.GONE
    }

    fun setOverlayAutoDismiss(isAutoDismiss: Boolean) {
        if (!isAutoDismiss) {
            // 取消定时隐藏
            overlayHandler.removeCallbacks(overlayViewDismissAction)
        } else {
            // 开始定时隐藏
            overlayHandler.postDelayed(overlayViewDismissAction, OVERLAY_DISMISS_TIME)
        }
        isOverlayAutoDismiss = isAutoDismiss
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val playerView: View? = player.view
        playerView?.let {
            // Index 0 puts the player below the overlay, which may already be in the container.
            // Android throws if a child already has a parent, which is why the player view is
            // removed again on detach.
            playerContainerLayout.addView(it, 0,
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val playerView: View? = player.view
        playerView?.let { playerContainerLayout.removeView(it) }
    }

    final override fun setOnClickListener(l: OnClickListener?) {
        // disable this method
    }

    companion object {
        private const val OVERLAY_DISMISS_TIME = 3000L // ms
    }
}
