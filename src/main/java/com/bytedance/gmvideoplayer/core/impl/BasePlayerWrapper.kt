/*
 * Wraps a PlayerView and a SurfaceRenderer so that they can be driven as one object. During init,
 * the SDK monitor is set up first, then the renderer; the player gets the renderer's surface only
 * once the renderer calls back. attachActivity adds a headless LifecycleFragment that pauses
 * playback through one listener and resumes it through the other, sharing the paused flag between
 * them. release removes that fragment and then releases the player before the renderer.
 */
package com.bytedance.gmvideoplayer.core.impl

import android.app.Activity
import android.content.Context
import android.util.Log
import com.bytedance.gmvideoplayer.core.common.LifecycleFragment
import com.bytedance.gmvideoplayer.core.common.monitor.SdkMonitorReporter
import com.bytedance.gmvideoplayer.player.base.api.PlayerView
import com.bytedance.gmvideoplayer.render.base.SurfaceRenderer
import org.json.JSONException

abstract class BasePlayerWrapper(override val player: PlayerView,
                                 private val renderer: SurfaceRenderer<*>) : PlayerWrapper {

    companion object {
        private const val TAG = "BasePlayerWrapper"
    }

    private var activity: Activity? = null
    /**
     * Set only when the fragment listener paused a playing player, so the resume listener restarts
     * only playback it stopped itself, not playback paused by the caller.
     */
    private var paused: Boolean = false

    init {
        Log.d(TAG, "Player: ${player.javaClass}")
        Log.d(TAG, "Renderer: ${renderer.javaClass}")
    }

    /**
     * getTexture's result is cast to Number and widened to Long; a non-numeric value throws
     * ClassCastException here.
     */
    override val texture: Long
        get() = (renderer.getTexture() as Number).toLong()

    @Throws(JSONException::class)
    override fun init(context: Context, width: Int, height: Int, needCenterCrop: Boolean, callback: () -> Unit) {
        SdkMonitorReporter.instance.init(context)

        // The surface is handed over inside the renderer's completion block, so the caller's
        // callback always runs after the player has its surface.
        renderer.init(context, width, height, needCenterCrop) {
            player.setSurface(renderer.surface)
            callback()
        }
    }

    override fun drawFrame() {
        renderer.drawFrame()
    }

    override fun release() {
        // Removal errors are swallowed so that a finished or state-saved activity cannot stop the
        // player and renderer from being released below.
        activity?.let {
            val fragment = it.fragmentManager.findFragmentByTag(TAG) as? LifecycleFragment
            if (fragment != null) {
                try {
                    it.fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                } catch (ignored: Exception) {
                }
            }
        }
        activity = null

        player.release()
        renderer.release()
    }

    fun attachActivity(activity: Activity) {
        this.activity = activity
        // An existing fragment under the same tag is reused, so repeated attaches never add a
        // second one.
        var lifecycleFragment = activity.fragmentManager.findFragmentByTag(TAG) as? LifecycleFragment
        if (lifecycleFragment == null) {
            lifecycleFragment = LifecycleFragment()
            lifecycleFragment.setListener({
                if (player.behaviour.isPlaying()) {
                    paused = true
                    player.behaviour.pause()
                }
            }, {
                if (paused) {
                    paused = false
                    player.behaviour.play()
                }
            })

            try {
                activity.fragmentManager.beginTransaction()
                        .add(lifecycleFragment, TAG)
                        .commitAllowingStateLoss()
            } catch (ignored: Exception) {
            }
        }
    }
}
