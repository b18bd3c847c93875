/*
 * Captures the framebuffer of the current GL context into an image file. glReadPixels copies
 * width×height RGBA bytes into a direct buffer, a Bitmap is filled from it and compressed into the
 * file stream. encode runs saveFrame with the size and format from the encode setting and reports
 * success or a ProcessorException through the event handler. The companion saveRgbaToFile does the
 * same with explicit sizes, always as PNG, and reports nothing. Both must run on a thread where
 * that GL context is current.
 */
package com.bytedance.game.geditor.model

import android.graphics.Bitmap
import android.opengl.GLES20
import com.bytedance.game.geditor.MediaEditorEngine
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.api.ProcessorErrorCode
import com.bytedance.game.geditor.util.EditorLog
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer

/**
 * 读取当前帧缓冲的像素并保存为图片文件
 */
class PictureEncodeContext(private val encodeSetting: GVideoEncodeSetting, private val picturePath: String, private val eventHandler: MediaEditorEngine.EventHandler) : Encodable {

    companion object {
        private const val TAG = "PictureEncodeContext"
        /**
         * Failures are only printed, so callers cannot tell whether the file was written; both
         * timings are measured from the start of the read.
         */
        fun saveRgbaToFile(picturePath: String, width:Int, height:Int) {
            val startTime = System.currentTimeMillis()
            // Four bytes per pixel: a 1280×720 frame needs 1280*720*4 = 3,686,400 bytes.
            val rgba = ByteBuffer.allocateDirect(width * height * 4) // 4是rgba
            rgba.position(0)
            // GL's origin is the lower-left corner, so the first row in the buffer is the
            // framebuffer's bottom row; no flip is applied before it becomes the bitmap's top row.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba)
            EditorLog.info("$TAG glReadPixels cost time = ${System.currentTimeMillis() - startTime} ms")
            var bos: BufferedOutputStream? = null
            try {
                bos = BufferedOutputStream(FileOutputStream(picturePath))
                val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                // ARGB_8888 stores bytes in R,G,B,A order, matching GL_RGBA, so no channel swap is
                // needed.
                bmp.copyPixelsFromBuffer(rgba)
                // PNG is lossless, so the quality value of 100 has no effect here.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bos)
                bos.flush()
                // Recycled only on success; if compress throws, the bitmap is left to the garbage
                // collector.
                bmp.recycle()
            } catch (e : Throwable) {
                e.printStackTrace()
            } finally {
                // Closing the buffered stream also closes the wrapped FileOutputStream; a close
                // failure is printed and swallowed.
                bos?.let {
                    try {
                        bos.close()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
            EditorLog.info("$TAG saveRgb2Bitmap write file cost time = ${System.currentTimeMillis() - startTime} ms")
        }
    }

    /**
     * Runs synchronously on the caller's thread.
     */
    override fun encode() {
        saveFrame()
    }

    private fun saveFrame() {
        val startTime = System.currentTimeMillis()
        val rgba = ByteBuffer.allocateDirect(encodeSetting.width * encodeSetting.height * 4) // 4是rgba
        rgba.position(0)
        GLES20.glReadPixels(0, 0, encodeSetting.width, encodeSetting.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba)
        EditorLog.info("$TAG glReadPixels cost time = ${System.currentTimeMillis() - startTime} ms")
        var bos: BufferedOutputStream? = null
        try {
            bos = BufferedOutputStream(FileOutputStream(picturePath))
            val bmp = Bitmap.createBitmap(encodeSetting.width, encodeSetting.height, Bitmap.Config.ARGB_8888)
            bmp.copyPixelsFromBuffer(rgba)
            // The format comes from the setting, unlike saveRgbaToFile; quality 100 matters only
            // for lossy formats such as JPEG.
            bmp.compress(encodeSetting.coverCompressFormat, 100, bos)
            bos.flush()
            bmp.recycle()
            // Sent after flush, so all bytes have reached the file stream; close still follows in
            // finally.
            eventHandler.sendMessage(MediaEditorEngine.MSG_PICTURE_SUCCESS)
        } catch (e: Throwable) {
            e.printStackTrace()
            // Any throwable, including out-of-memory from createBitmap, becomes ERROR_OTHER
            // carrying the stack trace text.
            eventHandler.sendError(ProcessorException(ProcessorErrorCode.ERROR_OTHER, EditorLog.stackTraceToString(e)))
        } finally {
            bos?.let {
                try {
                    bos.close()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
        EditorLog.info("$TAG saveRgb2Bitmap write file cost time = ${System.currentTimeMillis() - startTime} ms")
    }
}
