/*
 * Builds an offscreen EGL setup on the calling thread and makes it current. It uses the default
 * display, a config that can render ES2 into pbuffers, an OpenGL ES 3 context that can share
 * objects with a given context, and a pbuffer surface. initialize must come before any GL work on
 * that thread. release belongs on the same thread, since it unbinds the thread's current context
 * and releases its EGL state.
 */
package com.bytedance.gmvideoplayer.render.opengl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface

class EglCore {

    private var display: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var context: EGLContext = EGL14.EGL_NO_CONTEXT
    private var surface: EGLSurface = EGL14.EGL_NO_SURFACE
    private var config: EGLConfig? = null

    /**
     * Returns false at the first failing step without undoing earlier ones; display may already be
     * stored, so release still terminates it.
     */
    fun initialize(width: Int, height: Int, sharedContext: EGLContext = EGL14.EGL_NO_CONTEXT): Boolean {
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (display == EGL14.EGL_NO_DISPLAY) {
            return false
        }
        this.display = display

        val version = IntArray(2)
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            return false
        }

        val configAttribs = intArrayOf(
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
            EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0)) {
            return false
        }
        config = configs[0]

        val contextAttribs = intArrayOf(
            EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
            EGL14.EGL_NONE
        )
        // Sharing with sharedContext lets objects made there, such as a texture created before
        // this call, be used in the new context.
        val context = EGL14.eglCreateContext(display, config, sharedContext, contextAttribs, 0)
        if (EGL14.eglGetError() != EGL14.EGL_SUCCESS) {
            return false
        }
        this.context = context

        // The pbuffer is width by height; a failed create is stored as EGL_NO_SURFACE.
        val surface = createPbufferSurface(width, height)
        this.surface = surface

        EGL14.eglMakeCurrent(display, surface, surface, context)

        return true
    }

    private fun createPbufferSurface(width: Int, height: Int): EGLSurface {
        val surfaceAttribs = intArrayOf(
            EGL14.EGL_WIDTH, width,
            EGL14.EGL_HEIGHT, height,
            EGL14.EGL_NONE
        )
        val surface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0)
        return surface ?: EGL14.EGL_NO_SURFACE
    }

    /**
     * A second call finds EGL_NO_DISPLAY and only resets the fields.
     */
    fun release() {
        if (display !== EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroySurface(display, surface)
            EGL14.eglDestroyContext(display, context)
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(display)
        }
        surface = EGL14.EGL_NO_SURFACE
        display = EGL14.EGL_NO_DISPLAY
        context = EGL14.EGL_NO_CONTEXT
        config = null
    }
}
