/*
 * Renderers that expose a Surface to write frames into and a texture of type T holding the drawn
 * result.
 */
package com.bytedance.gmvideoplayer.render.base

import android.content.Context
import android.view.Surface
import org.json.JSONException

interface SurfaceRenderer<T> {
    val surface: Surface?

    @Throws(JSONException::class)
    fun init(context: Context, width: Int, height: Int, isLinearColorSpace: Boolean, callback: () -> Unit)

    fun getTexture(): T?

    fun drawFrame()

    fun release()


}
