package com.bytedance.gmvideoplayer.core.impl_native.renderer

import android.content.Context
import android.view.SurfaceHolder
import android.view.View

/** Gives a view-based player the view it draws into and tells it when that view's surface changes. */
interface NativeRenderer {
    val view: View

    fun initialize(context: Context)

    fun setSurfaceCallback(callback: SurfaceHolder.Callback)

    fun release()
}
