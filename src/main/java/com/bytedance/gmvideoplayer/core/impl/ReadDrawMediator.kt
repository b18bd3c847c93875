/*
 * Bridges a video producer and a FrameRenderer by giving the producer an ImageReader surface and
 * turning each arriving image into tightly packed rows of 4 bytes per pixel. init must run first.
 * It creates the one-image RGBX_8888 reader, whose listener runs on the main looper, and then
 * initializes the renderer. Each frame is read from the reader's first plane with the row padding
 * stripped. If that read throws UnsupportedOperationException, the mediator switches for good to
 * copying a Bitmap from the player. The bytes go to the renderer's drawFrame or offerFrameData,
 * chosen by drawDirectly, and planeBuffer and frameBuffer are reused across frames while their
 * sizes match.
 */
package com.bytedance.gmvideoplayer.core.impl

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import com.bytedance.gmvideoplayer.player.base.api.PlayerView
import com.bytedance.gmvideoplayer.render.base.FrameRenderer
import com.bytedance.gmvideoplayer.render.base.SurfaceRenderer
import com.bytedance.gmvideoplayer.render.base.monitor.ErrorMonitor
import org.json.JSONException
import java.nio.ByteBuffer

internal open class ReadDrawMediator<T>(
    private val player: PlayerView?,
    private val renderer: FrameRenderer<T>,
    private val drawDirectly: Boolean = true
) : SurfaceRenderer<T> {
    /**
     * These scratch arrays are kept between frames and are reallocated only when the needed size
     * changes. frameBuffer is the array handed to the renderer, so its contents are overwritten by
     * the next frame.
     */
    private var planeBuffer:   ByteArray? = null
    private var frameBuffer:   ByteArray? = null
    /**
     * This flag is set once readFromImageReader has thrown UnsupportedOperationException and is
     * never cleared, so every later frame skips the plane path.
     */
    private var usePlayerFallback = false

    private var imageReader: ImageReader? = null
    private val imageListener = ImageReader.OnImageAvailableListener { reader ->
        try {
            // A null Triple, which comes from a missing plane or a null player, ends the callback
            // without drawing.
            val (raw, w, h) = when {
                !usePlayerFallback -> {
                    try {
                        readFromImageReader(reader)
                    } catch (e: UnsupportedOperationException) {
                        Log.e(TAG, "readFromImageReader failed, downgrade to readFromPlayer", e)
                        ErrorMonitor.report(e)
                        usePlayerFallback = true
                        player?.let { readFrameFromPlayer(reader, it) }
                    }
                }
                else -> {
                    player?.let { readFrameFromPlayer(reader, it) }
                }
            }?: return@OnImageAvailableListener
            if (drawDirectly) renderer.drawFrame(raw, w, h) else renderer.offerFrameData(raw, w, h)
        } catch (e: Exception) {
            // Any other failure is only logged, so one bad frame does not stop later callbacks.
            Log.e(TAG, "Draw frame with exception", e)
        }
    }

    private fun readFromImageReader(reader: ImageReader): Triple<ByteArray, Int, Int>? {
        val image = reader.acquireNextImage()
        val width = image.width
        val height = image.height

        // The image is closed in finally, so the single reader slot is freed even if extraction
        // throws.
        val argbBitmap = try {
            extractImageBytes(image)
        } finally {
            image.close()
        }

        return if (argbBitmap != null) {
            Triple(argbBitmap, width, height)
        } else {
            null
        }
    }

    private fun readFrameFromPlayer(reader: ImageReader, player: PlayerView): Triple<ByteArray, Int, Int>? {
        // 也要尝试 acquireNextImage
        try {
            // Acquiring and closing the image frees the reader's only image slot, so the producer
            // can queue the next frame even though the pixels here come from the player.
            reader.acquireNextImage()?.close()
        } catch (_: Exception) { }


        // 拿到 Bitmap
        val frame = player.getFrame() ?: return null
        // 一次性复制到预分配的 frameBuffer
        val w = frame.width
        val h = frame.height
        val planeBuffer = frameBuffer
            ?.takeIf { it.size == frame.byteCount }
            ?: ByteArray(frame.byteCount).also { frameBuffer = it }
        frame.copyPixelsToBuffer(ByteBuffer.wrap(planeBuffer))
        val bytes: ByteArray = planeBuffer
        return Triple(bytes, w, h)
    }

    private fun submitFrame(bytes: ByteArray?, w: Int, h: Int) {
        if (bytes != null) {
            if (drawDirectly) renderer.drawFrame(bytes, w, h)
            else renderer.offerFrameData(bytes, w, h)
        }
    }

    private fun extractImageBytes(image: Image?): ByteArray? {
        if (image == null) return null

        return if (image.planes?.isNotEmpty() == true) {
            val buf = image.planes[0]
            val bufSize = buf.buffer.remaining()
            val width = image.width
            val height = image.height
            // 每行像素外增加的字节数
            val padding = buf.rowStride - buf.pixelStride * width
            val rgb = padding / buf.pixelStride

            // 取回整块平面数据
            val bgr = planeBuffer?.takeIf { it.size == bufSize } ?: ByteArray(bufSize).also { planeBuffer = it }
            buf.buffer.get(bgr)

            val dstSize = width * height * 4
            // 去掉padding的像素数据
            val argb = frameBuffer?.takeIf { it.size == dstSize }
                ?: ByteArray(dstSize).also { frameBuffer = it }
            // 逐行拷贝有效像素
            for (i in 0 until height) {
                // Source rows start every 4 * (width + rgb) bytes, which equals rowStride in the
                // example (416). Each copy keeps only the first 4 * width = 400 bytes and writes
                // them into a packed destination row.
                System.arraycopy(bgr, i * 4 * (width + rgb), argb, i * 4 * width, 4 * width)
            }

            argb
        } else null
    }

    @Throws(JSONException::class)
    override fun init(
        context: Context,
        width: Int,
        height: Int,
        isLinearColorSpace: Boolean,
        callback: () -> Unit
    ) {
        // The reader is created before renderer.init is called, so surface is non-null from then
        // on.
        setupImageReader(width, height)
        renderer.init(context, width, height, isLinearColorSpace, callback)
    }

    override fun release() {
        imageReader?.close()
        renderer.release()
    }

    override val surface: Surface? get() = imageReader?.surface
    override fun getTexture(): T? = renderer.getTexture()
    override fun drawFrame() { renderer.drawFrame() }


    protected fun setupImageReader(width: Int, height: Int) {
        // RGBX_8888 gives 4 bytes per pixel, which matches the factor 4 used in extractImageBytes.
        // With maxImages set to 1, each image must be closed before another can arrive.
        val imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBX_8888, 1)
        imageReader.setOnImageAvailableListener(imageListener, Handler(Looper.getMainLooper()))
        this.imageReader = imageReader
    }

    private fun imageToBitmap(image: Image): Bitmap? {
        return if (image.planes?.isNotEmpty() == true) {
            val buffer = image.planes[0].buffer
            val pixelStride = image.planes[0].pixelStride
            val rowStride = image.planes[0].rowStride
            val rowPadding = rowStride - pixelStride * image.width
            // create bitmap
            val bitmap = Bitmap.createBitmap(
                image.width + rowPadding / pixelStride,
                image.height,
                Bitmap.Config.ARGB_8888
            )
            bitmap.copyPixelsFromBuffer(buffer)
            buffer.flip()
            bitmap
        } else null
    }

    companion object {
        private const val TAG = "ReadDrawMediator"
    }
}
