/*
 * Hosts a SurfaceView created in initialize and keeps at most one registered callback on its
 * holder, replacing the previous one on each new registration and removing it at release.
 */
package com.bytedance.gmvideoplayer.core.impl_native.renderer

import android.content.Context
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View

/** Draws into a SurfaceView made at initialize. */
class DefaultRenderer : NativeRenderer {
    /**
     * Being lateinit, view and setSurfaceCallback throw until initialize has run.
     */
    private lateinit var surfaceView: SurfaceView
    private var callback: SurfaceHolder.Callback? = null

    override val view: View
        get() = surfaceView

    override fun initialize(context: Context) {
        surfaceView = SurfaceView(context)
    }

    override fun setSurfaceCallback(callback: SurfaceHolder.Callback) {
        this.callback?.let { surfaceView.holder.removeCallback(it) }
        this.callback = callback
        surfaceView.holder.addCallback(callback)
    }

    override fun release() {
        callback?.let { surfaceView.holder.removeCallback(it) }
        callback = null
    }
}
