/*
 * Exposes a Surface whose frames pass through an OES texture into a GL texture that the native
 * side pairs with a Vulkan image. The native side is created at construction. init then runs on
 * the main looper: it fetches the GL texture id and the Vulkan image handle, and builds the OES
 * texture, its SurfaceTexture, the Surface and a GlBlitter between the two textures. Each
 * frame-available callback latches the newest buffer and blits it. release is posted to the same
 * looper, so it runs after a pending init block.
 */
package com.bytedance.gmvideoplayer.render.vulkan

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.bytedance.gmvideoplayer.render.base.SurfaceRenderer
import com.bytedance.gmvideoplayer.render.base.gl.GlBlitter
import com.bytedance.gmvideoplayer.render.base.gl.GlTextureHelper
import com.bytedance.gmvideoplayer.render.base.monitor.ErrorMonitor
import com.bytedance.gmvideoplayer.render.base.monitor.FpsMonitor
import kotlin.jvm.JvmStatic
import org.json.JSONException

/**
 * VKSharedTextureRenderer exposes a [Surface]; frames written to it arrive in an OES texture
 * that is drawn into a GL texture shared with a Vulkan image.
 */
class VKSharedTextureRenderer : BaseNativeRenderer(), SurfaceTexture.OnFrameAvailableListener,
    SurfaceRenderer<Long> {
    private var oes2DTexture: GlBlitter? = null
    override var surface: Surface? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var vkImagePtr = 0L
    private var fpsMonitor = FpsMonitor(RENDERER_TYPE)
    /**
     * The value -1 marks a texture that has not been created yet, and release checks for it before
     * deleting.
     */
    private var glOESTextureId = -1
    private var gl2DTextureId = -1
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Runs at construction, ahead of the posted init block that passes nativeContext to
     * nativeInit.
     */
    init {
        nativeCreate()
    }

    @Throws(JSONException::class)
    override fun init(
        context: Context,
        width: Int,
        height: Int,
        isLinearColorSpace: Boolean,
        callback: () -> Unit
    ) {
        ErrorMonitor.start(RENDERER_TYPE, width, height, isLinearColorSpace = isLinearColorSpace)
        // All setup runs later on the main thread, so surface stays null and getTexture returns 0
        // until callback fires.
        handler.post {
            nativeInit(nativeContext, width, height)
            gl2DTextureId = nativeGetGLTexture(nativeContext)
            vkImagePtr = nativeGetVkImage(nativeContext)
            glOESTextureId = GlTextureHelper.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
            surfaceTexture = SurfaceTexture(glOESTextureId)
            // Producers writing to the Surface get buffers of the video size.
            surfaceTexture?.setDefaultBufferSize(width, height)
            surfaceTexture?.setOnFrameAvailableListener(this)
            surface = Surface(surfaceTexture)
            oes2DTexture = GlBlitter(
                width, height,
                glOESTextureId, gl2DTextureId, isLinearColorSpace
            )
            callback()
        }
    }

    override fun drawFrame() {
        // A released SurfaceTexture is skipped, so frames arriving after release draw nothing.
        val surfaceTexture = surfaceTexture?.takeIf {
            !it.isReleased
        }
        if (surfaceTexture != null) {
            fpsMonitor.recordFrame()
            try {
                surfaceTexture.updateTexImage()
            } catch (ignored: Throwable) {
                ignored.printStackTrace()
            }
            oes2DTexture?.drawTexture()
        }
    }

    /**
     * The SurfaceTexture was created on the main thread, so this callback arrives on the main
     * looper.
     */
    override fun onFrameAvailable(surface: SurfaceTexture?) {
        drawFrame()
    }

    override fun getTexture(): Long {
        return vkImagePtr
    }

    override fun release() {
        ErrorMonitor.stop(RENDERER_TYPE)
        handler.post {
            fpsMonitor.reportAndReset()
            surface?.release()
            // The listener is cleared first so no further drawFrame runs against textures that are
            // being torn down.
            surfaceTexture?.setOnFrameAvailableListener(null)
            surfaceTexture?.release()
            oes2DTexture?.release()
            if (glOESTextureId != -1) {
                GlTextureHelper.deleteTexture(glOESTextureId)
            }
            nativeRelease(nativeContext)
        }
    }

    private external fun nativeCreate()
    private external fun nativeInit(context: Long, width: Int, height: Int)
    private external fun nativeGetGLTexture(context: Long): Int
    private external fun nativeGetVkImage(context: Long): Long
    private external fun nativeRelease(context: Long)

    companion object {
        private const val RENDERER_TYPE = "vk_direct_draw"
        private var isSupport: Boolean? = null

        @JvmStatic
        private external fun nativeIsSupport(): Boolean

        @JvmStatic
        private fun queryNativeSupport(): Boolean {
            return nativeIsSupport()
        }

        // the native answer is queried once and cached
        fun checkSupport(): Boolean {
            // A null value means support has not been asked yet, and later calls reuse the first
            // native answer.
            return isSupport ?: queryNativeSupport().also { isSupport = it }
        }
    }
}
