/*
 * Draws decoded VideoFrame textures onto a preview Surface, pacing them against a playback
 * position. Call captureCurrentContext on the GL thread that owns the frames' textures, then
 * setupEgl on the rendering thread so its context shares that one, then render repeatedly, then
 * release. render drops frames with a foreign serial number, skips late ones and holds an early
 * one in pendingFrame, and every frame it takes out goes back through recycle.
 */
package com.bytedance.game.geditor.preview

import android.media.MediaCodec
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.GLES20
import android.view.Surface
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.config.GMediaEditorConfig
import com.bytedance.game.geditor.egl.EglHelper
import com.bytedance.game.geditor.model.VideoFrame
import com.bytedance.game.geditor.render.base.BaseRenderer
import com.bytedance.game.geditor.render.base.FrameRelation
import com.bytedance.game.geditor.util.Clock
import com.bytedance.game.geditor.util.EditorLog

class VideoRender(
    private val mVideoPreview: VideoPreview,
    private val mEncodeSetting: GVideoEncodeSetting,
    private val mPreviewSurface: Surface
) {
    companion object {
        const val TAG = "VideoRender"
    }

    /**
     * Context captured on the producer GL thread and handed to EglHelper when contexts are
     * created, so captureCurrentContext must run before setupEgl.
     */
    private var eglContext: EGLContext? = null
    private val frameQueue = FrameQueue<VideoFrame>()
    private var eglHelper: EglHelper? = null
    private var eglConfig: EGLConfig? = null
    private val frameRenderer = BaseRenderer()
    /**
     * Frame taken from the queue but judged too early; the next render call uses it before polling
     * again, and release recycles it.
     */
    private var pendingFrame: VideoFrame? = null

    fun getFrameQueue(): FrameQueue<VideoFrame> = frameQueue

    // call on gl thread
    fun captureCurrentContext() {
        EditorLog.info("$TAG call onGLThread")
        eglContext = EGL14.eglGetCurrentContext()
    }

    /**
     * Tries a version 2 context first and version 3 if that fails, and creates the window surface
     * only once a context exists. Errors are logged, not thrown, so the renderer is still set up
     * with the encode width and height either way.
     */
    fun setupEgl() {
        eglHelper = EglHelper()
        val contextVersion = 2
        var error = eglHelper!!.createContextOrError(eglContext, contextVersion)
        if (error != 0) {
            EditorLog.error("$TAG openglVersion $contextVersion createSharedContext error = $error， fallback to openglVersion 3")
            error = eglHelper!!.createContextOrError(eglContext, 3)
        }
        if (error == 0) {
            error = eglHelper!!.createWindowSurfaceOrError(mPreviewSurface)
        }
        if (error != 0) {
            EditorLog.error("$TAG createSharedWindowBuffer error = $error")
        }

        val setting = mEncodeSetting
        frameRenderer.init()
        frameRenderer.setSourceSize(setting.width, setting.height)
    }

    /**
     * 取出需要被渲染的 VideoFrame 并渲染，遇到流结束时返回 false
     * forceRender 时没有帧就等待，超过 2500ms 就放弃
     */
    fun render(
        forceRender: Boolean,
        serialNumber: Int,
        positionUs: Long,
        startMs: Long
    ): Boolean {
        if (GMediaEditorConfig.FRAME_DEBUG) {
            EditorLog.info("$TAG call render forceRender = $forceRender, serialNumber = $serialNumber, positionUs = $positionUs")
        }
        // A held-over frame is considered before the queue, so an early frame is checked again
        // ahead of newer ones.
        var videoFrame: VideoFrame? = pendingFrame
        pendingFrame = null
        if (videoFrame == null) {
            videoFrame = frameQueue.poll()
        }
        while (videoFrame != null) {
            // Frames tagged with a serial number other than the caller's are discarded without
            // drawing.
            if (videoFrame.serialNumber != serialNumber) {
                if (GMediaEditorConfig.FRAME_DEBUG) {
                    EditorLog.debug("$TAG render drop  videoFrame.serialNumber = ${videoFrame!!.serialNumber}, serialNumber = $serialNumber")
                }
                frameQueue.recycle(videoFrame)
                videoFrame = frameQueue.poll()
                continue
            }
            // An end-of-stream frame ends rendering, and false tells the caller the stream is
            // done.
            if (videoFrame.flag == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                if (GMediaEditorConfig.FRAME_DEBUG) {
                    EditorLog.debug("$TAG render end BUFFER_FLAG_END_OF_STREAM")
                }
                frameQueue.recycle(videoFrame)
                return false
            }
            // ptsNs / 1000 turns the nanosecond timestamp into microseconds to match positionUs.
            val result = decideVideoRender(positionUs, videoFrame.ptsNs / 1000)
            if (GMediaEditorConfig.FRAME_DEBUG) {
                EditorLog.debug("$TAG decideVideoRender result = $result, positionUs = $positionUs, videoFrame = $videoFrame")
            }
            when (result) {
                FrameRelation.TOO_EARLY -> {
                    // When forced, an early frame is drawn anyway instead of being held.
                    if (forceRender) {
                        break
                    }
                    pendingFrame = videoFrame
                    return true
                }
                FrameRelation.NEXT -> {
                    // do nothing, recycle and fetch next one
                    frameQueue.recycle(videoFrame)
                    videoFrame = frameQueue.poll()
                    continue
                }
                FrameRelation.CURRENT, FrameRelation.LAST -> break
            }
        }
        // The queue ran dry. Without forceRender the call returns true and tries again on a later
        // call. With it, each attempt waits up to 500 ms, stores what arrives in pendingFrame and
        // recurses, until a frame comes or 2500 ms have passed since startMs.
        if (videoFrame == null) {
            if (GMediaEditorConfig.FRAME_DEBUG) {
                EditorLog.debug("$TAG receive a null videoFrame !")
                frameQueue.dumpSizes(TAG)
            }
            if (forceRender) {
                if (Clock.nowMs() - startMs >= 2500) {
                    // 直接抛弃，渲染直接进行下一帧
                    return true
                }
                // 等待 500ms 可能会有帧回来
                pendingFrame = frameQueue.pollTimeout(500);
                return render(forceRender, serialNumber, positionUs, startMs)
            } else {
                return true
            }
        }
        GLES20.glClearColor(0.0f, 1.0f, 0.0f, 0.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        frameRenderer.setTextureId(videoFrame.fbo.texture);
        frameRenderer.draw(0)

        // The presentation time is the current system time, not the frame's pts.
        eglHelper!!.setPresentationTime(System.nanoTime())
        eglHelper!!.swapBuffers()
        if (GMediaEditorConfig.FRAME_DEBUG) {
            EditorLog.info("$TAG render videoFrame = $videoFrame")
        }
        frameQueue.recycle(videoFrame)
        return true
    }

    /**
     * makeCurrent binds to the calling thread, so call this from the rendering thread after
     * setupEgl.
     */
    fun setSurface(surface: Surface) {
        eglHelper?.run {
            makeCurrent(createWindowSurface(surface))
        }
    }

    fun release() {
        frameRenderer.release()
        eglHelper?.destroy()
        if (pendingFrame != null) {
            frameQueue.recycle(pendingFrame!!)
        }
    }

    /**
     * Uses a one-frame window at 30 fps, where 1000000 / 30.0 truncates to 33333 us. With
     * positionUs 1000000, pts 1040000 gives earlyUs -40000, which is TOO_EARLY. pts 960000 gives
     * 40000, which is above 30000, so NEXT. pts 1020000 gives -20000, so CURRENT.
     */
    private fun decideVideoRender(positionUs: Long, framePtsUs: Long): FrameRelation {
        val earlyUs = positionUs - framePtsUs
        // 1 / fps 来算，间隔就 33ms 1s = 1000ms = 1000000us
        // 30帧就是 33毫秒，60帧就是 16毫秒
        val interval = (1000000 / 30.0).toLong()
        if (earlyUs < -interval) {
            if (GMediaEditorConfig.FRAME_DEBUG) {
                EditorLog.debug("decideVideoRender too early, earlyDiff = ${-interval - earlyUs} us")
            }
            // 帧早了很多，就等待
            return FrameRelation.TOO_EARLY
        } else if (earlyUs > 30000) {
            if (GMediaEditorConfig.FRAME_DEBUG) {
                EditorLog.info("decideVideoRender later than 30ms, earlyUs = $earlyUs")
            }
            // 帧晚了 30ms 以上就跳过去
            return FrameRelation.NEXT;
        } else {
            return FrameRelation.CURRENT;
        }
    }
}
