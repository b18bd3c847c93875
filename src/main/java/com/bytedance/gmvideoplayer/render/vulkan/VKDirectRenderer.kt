package com.bytedance.gmvideoplayer.render.vulkan

import android.content.Context
import android.content.res.AssetManager
import android.view.Surface
import com.bytedance.gmvideoplayer.render.base.FrameRenderer
import com.bytedance.gmvideoplayer.render.base.monitor.ErrorMonitor
import com.bytedance.gmvideoplayer.render.base.monitor.FpsMonitor
import org.json.JSONException
import java.util.concurrent.atomic.AtomicReference

/**
 * VKDirectRenderer is a Vulkan renderer that draws frame data handed to it through
 * the native Vulkan library.
 */
class VKDirectRenderer : BaseNativeRenderer(), FrameRenderer<Long> {
    private var sharedContext = 0L
    private var fpsMonitor = FpsMonitor(RENDERER_TYPE)

    /**
     * Offers may come from another thread than drawFrame(). Only the latest offered frame is kept:
     * a frame not yet drawn is replaced by the next offer.
     */
    private val frameData = AtomicReference<FrameData?>(null)

    override fun setSharedContext(context: Long) {
        this.sharedContext = context
    }

    @Throws(JSONException::class)
    override fun init(
        context: Context,
        width: Int,
        height: Int,
        isLinearColorSpace: Boolean,
        callback: () -> Unit,
    ) {
        ErrorMonitor.start(RENDERER_TYPE, width, height, isLinearColorSpace = isLinearColorSpace)
        nativeSetNativeAssetManager(context.assets)
        // A zero sharedContext means none was set, so a new Vulkan instance is created.
        if (sharedContext != 0L) {
            nativeInitWithExistInstance(sharedContext, width, height, 0f, 180f, isLinearColorSpace)
        } else {
            nativeInit(null, width, height, 0f, 180f, isLinearColorSpace)
        }
        // draw an empty frame once after initialisation
        nativeDraw(null, width, height)
        callback()
    }

    /**
     * Init VKRender
     *
     * @param context Android [Context] of application
     * @param surface render surface
     * @param width video width
     * @param height video height
     * @param rotationX rotation around the x axis
     * @param rotationY rotation around the y axis
     * @param isLinearColorSpace linear color space
     * @param callback to notify init finish
     */
    fun init(
        context: Context,
        surface: Surface?,
        width: Int,
        height: Int,
        rotationX: Float,
        rotationY: Float,
        isLinearColorSpace: Boolean,
        callback: () -> Unit,
    ) {
        // This overload always creates a new instance and ignores sharedContext.
        nativeSetNativeAssetManager(context.assets)
        nativeInit(surface, width, height, rotationX, rotationY, isLinearColorSpace)
        callback()
    }

    override fun offerFrameData(data: ByteArray, width: Int, height: Int) {
        frameData.set(FrameData(data, width, height))
    }

    override fun drawFrame() {
        // Reads and clears the field in one atomic step so the null check and the draw see the
        // same frame, and each offered frame is drawn at most once.
        val data = frameData.getAndSet(null)
        if (data != null) {
            drawFrame(data.data, data.width, data.height)
        }
    }

    /**
     * Push video frame to native to render.
     *
     * @param data frame bytes
     */
    override fun drawFrame(data: ByteArray, width: Int, height: Int) {
        // Counted before the native call, so frames are counted even if the native draw fails.
        fpsMonitor.recordFrame()
        nativeDraw(data, width, height)
    }

    /**
     * Release native renderer.
     */
    override fun release() {
        fpsMonitor.reportAndReset()
        ErrorMonitor.stop(RENDERER_TYPE)
        nativeRelease()
    }

    override fun getTexture(): Long {
        return nativeGetTexture()
    }

    private external fun nativeSetNativeAssetManager(assetManager: AssetManager)

    /**
     * Init native vulkan library
     *
     * @param surface target surface, maybe null
     * @param width surface width
     * @param height surface height
     * @param rotationX rotation around the x axis
     * @param rotationY rotation around the y axis
     * @param isLinearColorSpace linear color space
     */
    private external fun nativeInit(
        surface: Surface?,
        width: Int,
        height: Int,
        rotationX: Float,
        rotationY: Float,
        isLinearColorSpace: Boolean,
    )

    /**
     * Init vulkan with an existing instance
     *
     * @param vkInstance vulkan instance
     * @param width surface width
     * @param height surface height
     * @param rotationX rotation around the x axis
     * @param rotationY rotation around the y axis
     * @param isLinearColorSpace linear color space
     */
    private external fun nativeInitWithExistInstance(
        vkInstance: Long,
        width: Int,
        height: Int,
        rotationX: Float,
        rotationY: Float,
        isLinearColorSpace: Boolean,
    )

    /**
     * Get the native renderer's texture.
     *
     * @return texture handle
     */
    private external fun nativeGetTexture(): Long

    private external fun nativeRelease()

    private external fun nativeDraw(data: ByteArray?, width: Int, height: Int)

    /**
     * Keeps the bytes and their size in one object, so a single volatile write swaps them
     * together.
     */
    private class FrameData(val data: ByteArray, val width: Int, val height: Int)

    companion object {
        private const val RENDERER_TYPE = "vk_direct_draw"
    }
}
