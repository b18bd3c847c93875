/*
 * Shows either a built text view or a caller-supplied view in its own full-size window over the
 * activity. The window cannot take focus or touches. showItem adds the window and fades it from 0
 * to 1. dismissWith fades it back to 0, then removes it and runs the given callback. hideItem
 * removes it at once. All three act on toastView, the view added by the last showItem.
 */
package gsdk.impl.rn.DEFAULT

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.PixelFormat
import android.view.View
import android.view.WindowManager

/**
 * floating toast UI
 */
class FloatingToast(private val activity: Activity) : ToastItem {
    companion object

    private var message: CharSequence? = null
    private var customView: View? = null
    private var toastView: View? = null
    /**
     * Default of 3000 ms, reported through duration. The 250 ms fades are separate from it.
     */
    private var durationMs:Long = 3000

    fun setCustomView(contentView: View?) {
        customView = contentView
    }

    /**
     * Hands the toast to ToastManager, which adds the window in showItem() and dismisses it after
     * duration.
     */
    fun show() {
        ToastManager.show(this)
    }

    override val duration: Long
        get() = durationMs

    /**
     * customView wins over message. Its alpha is reset to 0 so the fade-in always starts from
     * transparent, even when the view is reused.
     */
    private fun getOrCreateView(): View {
        return if (customView != null) {
            customView!!.apply { alpha = 0F }
        } else {
            buildView()
        }
    }

    private fun buildView(): View {
        return ToastView.Builder(activity)
            .text(message?.toString())
            .build().apply {
                alpha = 0f
            }
    }

    override fun showItem() {
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.format = PixelFormat.RGBA_8888
        // -1 is MATCH_PARENT, so the window covers the activity, while FLAG_NOT_TOUCHABLE lets
        // every touch reach the windows beneath.
        layoutParams.width = -1
        layoutParams.height = -1
        layoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)

        toastView = getOrCreateView()

        activity.windowManager.addView(toastView, layoutParams)

        toastView.animateAlpha(0f, 1f)
    }

    override fun hideItem() {
        // Removal has no fade and is posted to the view's queue. It does nothing if showItem never
        // ran.
        toastView?.let { it.post { activity.windowManager.removeView(it) } }
    }

    override fun dismissWith(l: () -> Unit) {
        // If toastView is null, nothing animates and l is never called.
        toastView?.animateAlpha(
            1F,
            0F,
            listener = FadeOutListener(this@FloatingToast, l)
        )
    }

    /**
     * Each value is a keyframe, so (1f, 0f) fades out over 250 ms. The listener gets the view when
     * the animation ends or is cancelled.
     */
    private fun View?.animateAlpha(vararg values: Float, listener: ((View) -> Unit)? = null) {
        if (this == null) return
        val a = ValueAnimator.ofFloat(*values)
        a.duration = 250
        a.addUpdateListener { animation: ValueAnimator ->
            this.alpha = animation.animatedValue as Float
        }

        a.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                listener?.invoke(this@animateAlpha)
            }

            override fun onAnimationCancel(animation: Animator) {
                listener?.invoke(this@animateAlpha)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        a.start()
    }

    /**
     * Because it implements (View) -> Unit, it can be passed straight as the animateAlpha
     * listener.
     */
    private class FadeOutListener(private val toast: FloatingToast, private val hideSuccessCallback: () -> Unit) : (View) -> Unit {
        private fun removeView(v: View) {
            toast.activity.windowManager.removeView(v)
        }

        private fun onFadeFinished(v: View) {
            // The removal is posted but the callback runs now, so it runs before the view has left
            // the window.
            v.post { removeView(v) }
            hideSuccessCallback()
        }

        override fun invoke(view: View) {
            onFadeFinished(view)
        }
    }
}
