/*
 * Joins a PlayerView with a NativeRenderer and ties playback to the host Activity. initialize
 * registers a SurfaceHolder callback, so the renderer's surface is passed to the player on each
 * change and cleared when it is destroyed. bindActivity adds a headless LifecycleFragment tagged
 * "BaseNativePlayer". Its first listener pauses a playing player, and its second resumes only a
 * pause it caused itself. release undoes this: it removes the fragment, drops the Activity, and
 * then releases the player and the renderer.
 */
package com.bytedance.gmvideoplayer.core.impl_native.core

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.SurfaceHolder
import android.view.View
import com.bytedance.gmvideoplayer.core.common.LifecycleFragment
import com.bytedance.gmvideoplayer.core.common.monitor.SdkMonitorReporter
import com.bytedance.gmvideoplayer.core.impl_native.renderer.NativeRenderer
import com.bytedance.gmvideoplayer.player.base.api.PlayerView

abstract class BaseNativePlayer(
    val player: PlayerView,
    private val renderer: NativeRenderer
) : NativePlayer {

    init {
        Log.d(TAG, "Player: ${player.javaClass}")
        Log.d(TAG, "Renderer: ${renderer.javaClass}")
    }


    /**
     * The callback is set after the renderer is initialized, and until surfaceChanged fires the
     * player has no surface.
     */
    override fun initialize(context: Context) {
        SdkMonitorReporter.init(context)
        renderer.initialize(context)
        renderer.setSurfaceCallback(surfaceCallback)
    }

    override fun release() {
        activity?.let { act ->
            val tag = "BaseNativePlayer"
            val frag = act.fragmentManager.findFragmentByTag(tag) as? LifecycleFragment
            frag?.let {
                try {
                    act.fragmentManager
                        .beginTransaction()
                        .remove(it)
                        .commitAllowingStateLoss()
                } catch (e: Exception) {
                    // ignore
                }
            }
        }
        activity = null
        player.release()
        renderer.release()
    }

    override val view: View
        get() = renderer.view

    override fun getPlayerApi(): PlayerView = player


    private var activity: Activity? = null


    /**
     * This is true only while a pause came from the lifecycle listener, so the resume listener
     * does not restart a video the user paused.
     */
    private var pausedByLifecycle = false

    private val surfaceCallback = object : SurfaceHolder.Callback{
        override fun surfaceCreated(holder: SurfaceHolder) {
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            player.setSurface(holder.surface)
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            player.setSurface(null)
        }
    }


    /**
     * 向宿主Activity注册生命周期Fragment
     */
    fun bindActivity(activity: Activity) {
        this.activity = activity
        val tag = "BaseNativePlayer"
        val existing = activity.fragmentManager.findFragmentByTag(tag) as? LifecycleFragment
        // If a fragment with this tag already exists, no new one is added, and the listeners stay
        // those of the fragment already there.
        if (existing == null) {
            // 创建并注入
            val fragment = LifecycleFragment().apply {
                this.setListener({
                    // 如果正在播，则暂停并记录
                    if (player.behaviour.isPlaying()) {
                        pausedByLifecycle = true
                        player.behaviour.pause()
                    }
                }, {
                    // 如果是被我们暂停的，那么恢复播放
                    if (pausedByLifecycle) {
                            pausedByLifecycle = false
                            player.behaviour.play()
                    }
                })
            }
            // commitAllowingStateLoss lets the add run even after the Activity state is saved. Any
            // exception is swallowed, and in that case the player is not bound.
            try {
                activity.fragmentManager
                    .beginTransaction()
                    .add(fragment, tag)
                    .commitAllowingStateLoss()
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    companion object {
        private const val TAG = "BaseNativePlayer"
    }
}
