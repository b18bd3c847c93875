/*
 * Loads the vp_vulkan library when the class is initialised and holds a native context handle for
 * subclasses.
 */
package com.bytedance.gmvideoplayer.render.vulkan

abstract class BaseNativeRenderer {

    protected var nativeContext = 0L

    companion object {
        init {
            System.loadLibrary("vp_vulkan")
        }
    }
}
