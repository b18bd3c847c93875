/*
 * Receives video frames through a Surface backed by a SurfaceTexture and copies each one into a 2D
 * texture that getTexture returns, so the caller's GL context can sample it. init runs on the
 * caller's thread with its context current. It creates the 2D texture there, then posts MSG_INIT
 * to a new HandlerThread, where EglCore builds a context sharing with the caller's. On that render
 * thread it also creates the OES texture, the SurfaceTexture, the Surface and a GlBlitter, then
 * runs the callback. Each new frame reaches renderFrame on the render thread, which latches the
 * frame and blits it. release posts MSG_RELEASE to free GL objects there, then quits the thread.
 */
package com.bytedance.gmvideoplayer.render.opengl

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.GLES11Ext
import android.opengl.GLES30
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Surface
import com.bytedance.gmvideoplayer.render.base.SurfaceRenderer
import com.bytedance.gmvideoplayer.render.base.gl.GlBlitter
import com.bytedance.gmvideoplayer.render.base.gl.GlTextureHelper
import com.bytedance.gmvideoplayer.render.base.monitor.ErrorMonitor
import com.bytedance.gmvideoplayer.render.base.monitor.FpsMonitor
import org.json.JSONException

class GlSharedTextureRenderer : SurfaceTexture.OnFrameAvailableListener, Handler.Callback, SurfaceRenderer<Int> {

    companion object {
        private const val SHARED_TEXTURE_TAG = "gl_shared_texture"

        private const val MSG_INIT = 0
        private const val MSG_RELEASE = 1
        private const val MSG_DRAW = 2
    }

    /**
     * Only touched on the render thread, where its context becomes current.
     */
    private val eglCore = EglCore()

    private val fpsMonitor = FpsMonitor(SHARED_TEXTURE_TAG)

    /**
     * Written on the render thread during MSG_INIT and read from other threads; it stays null
     * until just before the init callback runs.
     */
    @Volatile
    override var surface: Surface? = null

    private var surfaceTexture: SurfaceTexture? = null
    private var glBlitter: GlBlitter? = null
    private var renderThread: HandlerThread? = null
    private var renderHandler: Handler? = null

    /**
     * -1 means not yet created or already deleted; MSG_RELEASE checks it before deleting.
     */
    private var oesTextureId = -1
    private var texture2DId = -1

    override fun getTexture(): Int {
        return getTextureId()
    }

    @Throws(JSONException::class)
    override fun init(context: Context, width: Int, height: Int, isLinearColorSpace: Boolean, callback: () -> Unit) {
        ErrorMonitor.start(SHARED_TEXTURE_TAG, width, height, isLinearColorSpace)
        texture2DId = GlTextureHelper.createTexture(GLES30.GL_TEXTURE_2D)
        // Allocates RGBA storage with no initial pixels for the texture bound to GL_TEXTURE_2D,
        // e.g. 1920×1080×4 = 8,294,400 bytes.
        GLES30.glTexImage2D(
            GLES30.GL_TEXTURE_2D,
            0,
            GLES30.GL_RGBA,
            width,
            height,
            0,
            GLES30.GL_RGBA,
            GLES30.GL_UNSIGNED_BYTE,
            null
        )

        // 创建渲染线程
        val thread = HandlerThread("OpenGLSharedTextureRenderer")
        thread.start()

        val handler = Handler(thread.looper, this)
        val eglContext = EGL14.eglGetCurrentContext()
        handler.obtainMessage(
            MSG_INIT,
            RenderInitParams(
                eglContext, width, height, isLinearColorSpace,
                callback
            )
        ).sendToTarget()

        renderHandler = handler
        renderThread = thread
    }

    /**
     * Renders right away on the render thread; from any other thread it queues MSG_DRAW, so GL
     * work always runs where the shared context is current.
     */
    override fun drawFrame() {
        if (Looper.myLooper() == renderThread?.looper) {
            renderFrame()
        } else {
            Message.obtain(renderHandler, MSG_DRAW).sendToTarget()
        }
    }

    fun getTextureId(): Int {
        return texture2DId
    }

    override fun release() {
        ErrorMonitor.stop(SHARED_TEXTURE_TAG)
        // quitSafely still lets messages already queued run, including this one, but no later
        // ones.
        Message.obtain(renderHandler, MSG_RELEASE).sendToTarget()
        // 等待render完成,禁止继续消费frame
        renderThread?.quitSafely()
        // The Surface and the SurfaceTexture are released on the calling thread right away, not on
        // the render thread.
        surface?.release()
        surface = null
        surfaceTexture?.release()
        surfaceTexture = null
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        drawFrame()
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_INIT -> {
                Log.i("GLSharedTextureRenderer", "render thread init")
                // A payload of another type is dropped, and neither EGL nor the callback runs.
                val params = msg.obj as? RenderInitParams ?: return true
                // A failure is reported to the monitor, and the callback never runs.
                if (!eglCore.initialize(params.width, params.height, params.eglContext)) {
                    ErrorMonitor.report(IllegalStateException("EGL initialize failed"))
                    return true
                }
                // 创建外部纹理
                oesTextureId = GlTextureHelper.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
                // Created on the render thread, whose looper then delivers onFrameAvailable, so
                // drawFrame normally takes its direct path.
                surfaceTexture = SurfaceTexture(oesTextureId).apply {
                    setDefaultBufferSize(params.width, params.height)
                    setOnFrameAvailableListener(this@GlSharedTextureRenderer)
                }
                surface = Surface(surfaceTexture)
                // false keeps the vertex attribute arrays enabled after each blit.
                glBlitter = GlBlitter(
                    params.width,
                    params.height,
                    oesTextureId,
                    texture2DId,
                    params.isLinearColorSpace,
                    false
                )
                // The callback runs on the render thread once surface is set.
                params.callback.invoke()
            }

            MSG_RELEASE -> {
                Log.i("GLSharedTextureRenderer", "render thread release")
                // Sends the final session average before the GL objects go away.
                fpsMonitor.reportAndReset()
                glBlitter?.release()
                glBlitter = null

                if (oesTextureId != -1) {
                    GlTextureHelper.deleteTexture(oesTextureId)
                    oesTextureId = -1
                }
                if (texture2DId != -1) {
                    GlTextureHelper.deleteTexture(texture2DId)
                    texture2DId = -1
                }

                // Runs last, because the deletions above need this context still current.
                eglCore.release()
            }

            MSG_DRAW -> {
                renderFrame()
            }
        }
        return true
    }

    private fun renderFrame() {
        // 只有存在有效的OpenGLContext才能调用GPU指令
        if (EGL14.eglGetCurrentContext() == EGL14.EGL_NO_CONTEXT) {
            return
        }
        // Counts the frame even if the latch below throws.
        fpsMonitor.recordFrame()

        try {
            // Latches the newest frame into oesTextureId; a failure is printed and the blit still
            // runs with the previous content.
            surfaceTexture?.updateTexImage()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        glBlitter?.drawTexture()
    }

    /**
     * Carries the caller's context and sizes from init to the render thread.
     */
    private class RenderInitParams(
        val eglContext: EGLContext,
        val width: Int,
        val height: Int,
        val isLinearColorSpace: Boolean,
        val callback: () -> Unit
    )
}
