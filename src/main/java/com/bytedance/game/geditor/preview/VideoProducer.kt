/*
 * Renders video frames off-screen on a dedicated GL handler thread and pushes them into a shared
 * frame queue for encoding. start() creates the thread, then queues MSG_START (EGL pbuffer setup,
 * BUFFER_COUNT framebuffer-backed frames put into the recycled pool, layer building) followed by
 * the first MSG_PRODUCE. Each MSG_PRODUCE takes a recycled frame, renders the current target
 * timestamp into it, pushes it, advances one frame interval and queues itself again, so output is
 * paced by how fast frames return to the pool. seekTo and shutdown post to the same looper, and
 * shutdownFlag is the only signal read across threads.
 */
package com.bytedance.game.geditor.preview

import android.media.MediaCodec
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.api.ProcessorErrorCode
import com.bytedance.game.geditor.api.source.visual.GBackgroundFillInfo
import com.bytedance.game.geditor.api.source.visual.GImageSticker
import com.bytedance.game.geditor.api.source.visual.GTextSticker
import com.bytedance.game.geditor.config.GMediaEditorConfig
import com.bytedance.game.geditor.egl.ContextAttribs
import com.bytedance.game.geditor.egl.EglConfigBuilder
import com.bytedance.game.geditor.egl.EglHelper
import com.bytedance.game.geditor.egl.FramebufferRenderTarget
import com.bytedance.game.geditor.MediaEditorEngine.EventHandler
import com.bytedance.game.geditor.model.LayerListener
import com.bytedance.game.geditor.model.VideoFrame
import com.bytedance.game.geditor.model.inner.InnerSticker
import com.bytedance.game.geditor.model.inner.InnerVideoClip
import com.bytedance.game.geditor.render.asset.sticker.GifStickerLayer
import com.bytedance.game.geditor.render.asset.sticker.ImageStickerLayer
import com.bytedance.game.geditor.render.asset.sticker.TextStickerLayer
import com.bytedance.game.geditor.render.asset.video.VideoLayer
import com.bytedance.game.geditor.render.base.Layer
import com.bytedance.game.geditor.render.base.PreviewRenderer
import com.bytedance.game.geditor.render.layer.LayerModel
import com.bytedance.game.geditor.render.layer.RenderLayer
import com.bytedance.game.geditor.util.EditorLog
import java.util.concurrent.atomic.AtomicBoolean

internal class VideoProducer(
    private val mVideoQueue: FrameQueue<VideoFrame>,
    private val endPtsUs: Long,
    private val mEventHandler: EventHandler,
    private val mEncodeSetting: GVideoEncodeSetting,
) {
    companion object {
        private const val TAG = "VideoProducer"
        /**
         * Number of frames in circulation, which caps how many rendered frames can sit ahead of
         * the consumer.
         */
        private const val BUFFER_COUNT: Int = 3
    }

    private lateinit var mGLThread: HandlerThread
    private lateinit var mGLHandler: Handler
    private lateinit var mEGLHelper: EglHelper
    private lateinit var mRenderOwner: PreviewRenderer
    /**
     * Truncated microseconds per frame; at 30 fps, 1000000 / 30 = 33333.33 gives 33333.
     */
    private var frameIntervalUs = 0L
    /**
     * Timestamp of the next frame to render, read and written only inside handler messages or
     * posted runnables.
     */
    private var targetRenderPtsUs = 0L

    private val videoClips: MutableList<InnerVideoClip> = mutableListOf()
    private val stickers: MutableList<InnerSticker> = mutableListOf()
    private val videoLayers: MutableList<RenderLayer> = mutableListOf()

    /**
     * Set from the caller's thread and checked after each timed poll, so a producer blocked
     * waiting for a free frame still notices shutdown.
     */
    private val shutdownFlag = AtomicBoolean(false)

    /**
     * Must be called before start, because MSG_START builds the layers from these lists once and
     * later additions never reach the renderer.
     */
    fun addClipsAndStickers(
        videoClipList: List<InnerVideoClip>,
        stickerList: List<InnerSticker>
    ) {
        videoClips.addAll(videoClipList)
        stickers.addAll(stickerList)
    }

    fun getListener(): StartListener? = listener

    /**
     * onStarted is invoked on the GL thread at the end of MSG_START, so the listener must be set
     * before that message runs.
     */
    fun setListener(listener: StartListener?) {
        this.listener = listener
    }

    private var listener: StartListener? = null

    fun start(serialNumber: Int) {
        frameIntervalUs = (1000000f / mEncodeSetting.fps).toLong()
        mGLThread = HandlerThread("GLRender-Thread")
        // Any uncaught exception on the GL thread is reported as ERROR_EGL, whatever its actual
        // cause.
        mGLThread.uncaughtExceptionHandler = object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(thread: Thread, e: Throwable) {
                e.printStackTrace()
                EditorLog.debug("$TAG - ${thread.name} error: ", e)
                mEventHandler.sendError(
                    ProcessorErrorCode.ERROR_EGL,
                    EditorLog.stackTraceToString(e)
                )
            }
        }
        mGLThread.start()
        // The handler is built after start() because the thread's looper exists only once it runs.
        mGLHandler = GLHandler(this, mGLThread.looper)
        // Both messages go to the same looper in order, so setup finishes before the first frame
        // is produced.
        mGLHandler.sendEmptyMessage(GLHandler.MSG_START)
        mGLHandler.sendMessage(mGLHandler.obtainMessage(GLHandler.MSG_PRODUCE, serialNumber, 0))
    }

    /**
     * Requires start() first, since mGLHandler is uninitialised until then.
     */
    fun seekTo(serialNumber: Int, pts: Long) {
        EditorLog.debug("$TAG seek begin: pts = $pts, serialNumber = $serialNumber")
        mGLHandler.post(object : Runnable {
            override fun run() {
                EditorLog.debug("$TAG seek internal begin: pts = $pts")
                targetRenderPtsUs = pts
                mRenderOwner.seek(targetRenderPtsUs)
                EditorLog.debug("$TAG seek internal mRenderOwner.seek(): pts = $pts")
                // Drops the pending produce message carrying the old serial number so the next
                // frame is rendered at the new position with the new serial.
                mGLHandler.removeMessages(GLHandler.MSG_PRODUCE)
                mGLHandler.sendMessage(mGLHandler.obtainMessage(GLHandler.MSG_PRODUCE, serialNumber, 0))
                EditorLog.debug("$TAG seek internal end: pts = $pts")
            }
        })
        EditorLog.debug("$TAG seek end: pts = $pts")
    }

    /**
     * The message handles an idle thread; the flag stops a produceFrame already stuck waiting for
     * a recycled frame, and that path queues MSG_SHUTDOWN again.
     */
    fun shutdown() {
        EditorLog.debug("$TAG call shutdown")
        shutdownFlag.set(true)
        mGLHandler.sendEmptyMessage(GLHandler.MSG_SHUTDOWN)
    }

    private fun produceFrame(serialNumber: Int) {
        // Clears any duplicate produce request so only one chain of frames runs.
        mGLHandler.removeMessages(GLHandler.MSG_PRODUCE)
        if (GMediaEditorConfig.FRAME_DEBUG) {
            EditorLog.debug("$TAG blockTakeIdle begin mTargetRenderPtsUs = $targetRenderPtsUs, serialNumber = $serialNumber")
        }
        var frame: VideoFrame? = null
        // Blocks the GL thread until the consumer returns a frame; meanwhile seek and shutdown
        // messages wait, and only shutdownFlag is observed.
        while (frame == null) {
            if (GMediaEditorConfig.FRAME_DEBUG) {
                mVideoQueue.dumpSizes(TAG)
            }
            frame = mVideoQueue.pollRecycledTimeout(100)
            if (shutdownFlag.get()) {
                // hand a frame taken during shutdown back to the idle pool
                if (frame != null) {
                    mVideoQueue.recycle(frame)
                }
                EditorLog.debug("$TAG doProduce but is shutdown")
                mGLHandler.sendEmptyMessage(GLHandler.MSG_SHUTDOWN)
                return
            }
        }

        if (GMediaEditorConfig.FRAME_DEBUG) {
            EditorLog.debug("$TAG blockTakeIdle end")
        }

        // render frame buffer and put to encode
        if (targetRenderPtsUs > endPtsUs) {
            // End-of-stream frames carry ptsNs of -1 and no rendered content.
            frame.ptsNs = -1
            frame.serialNumber = serialNumber
            frame.flag = MediaCodec.BUFFER_FLAG_END_OF_STREAM
            mVideoQueue.push(frame)
            EditorLog.info("$TAG video produce put BUFFER_FLAG_END_OF_STREAM!")
            return
        }

        mRenderOwner.renderToFrameBuffer(targetRenderPtsUs, frame.fbo)
        // Converts the microsecond render time to the nanosecond field the frame carries.
        frame.ptsNs = targetRenderPtsUs * 1000
        frame.serialNumber = serialNumber
        frame.flag = 0
        if (GMediaEditorConfig.FRAME_DEBUG) {
            EditorLog.debug("$TAG blockPut begin pts = $targetRenderPtsUs")
            mVideoQueue.dumpSizes(TAG)
        }
        mVideoQueue.push(frame)
        if (GMediaEditorConfig.FRAME_DEBUG) {
            EditorLog.debug("$TAG blockPut end pts = $targetRenderPtsUs")
        }
        // Advancing and re-posting instead of looping lets seek and shutdown messages run between
        // frames.
        targetRenderPtsUs += frameIntervalUs
        mGLHandler.sendMessage(mGLHandler.obtainMessage(GLHandler.MSG_PRODUCE, serialNumber, 0))
    }

    /**
     * Releases the framebuffers of frames found in the recycled pool and in the pending queue,
     * draining both.
     */
    private fun releaseFbos() {
        mVideoQueue.dumpSizes("releaseFBO")
        var recycled = mVideoQueue.pollRecycled()
        while (recycled != null) {
            recycled.fbo.release()
            recycled = mVideoQueue.pollRecycled()
        }
        var frame = mVideoQueue.poll()
        while (frame != null) {
            frame.fbo.release()
            frame = mVideoQueue.poll()
        }
    }

    /**
     * The returned list holds clip layers first, in clip order, then sticker layers.
     */
    private fun createLayers(
        stickers: List<InnerSticker>,
        videoClips: List<InnerVideoClip>,
        backgroundFillInfo: GBackgroundFillInfo?
    ): List<RenderLayer> {
        val layers = mutableListOf<RenderLayer>()
        // On a successful update the layer is rebuilt from its own model as the same kind,
        // initialised, sized to the encode dimensions and swapped into the same index; a failed
        // update leaves the old layer in place.
        val layerListener: LayerListener = object : LayerListener {
            override fun onLayerUpdated(isSuccess: Boolean, layer: RenderLayer) {
                EditorLog.info("$TAG OnRenderListener onRenderDone isSuccess = $isSuccess, layer = $layer")
                if (isSuccess) {
                    val asset = layer.model
                    val newLayer = if (asset.isVideoAsset) {
                        createClipLayer(
                            videoClip = asset.videoClip,
                            backgroundFillInfo = backgroundFillInfo,
                            listener = this
                        )
                    } else {
                        createStickerLayer(
                            sticker = asset.sticker,
                            listener = this
                        )
                    }
                    newLayer.init() // 新建的 layer 对象需要进行 init 操作
                    newLayer.setSourceSize(mEncodeSetting.width, mEncodeSetting.height)
                    layers[layers.indexOf(layer)] = newLayer
                }
            }
        }
        for (clip in videoClips) {
            val layer = createClipLayer(clip, backgroundFillInfo, layerListener)
            layers.add(layer)
            videoLayers.add(layer)
        }
        for (sticker in stickers) {
            val layer = createStickerLayer(sticker, layerListener)
            layers.add(layer)
        }
        return layers
    }

    /**
     * Wraps a VideoLayer for the clip with its model and the shared listener, using the encode
     * frame rate.
     */
    private fun createClipLayer(
        videoClip: InnerVideoClip,
        backgroundFillInfo: GBackgroundFillInfo?,
        listener: LayerListener
    ): RenderLayer =
        RenderLayer(
            VideoLayer(
                videoClip, backgroundFillInfo, mEncodeSetting.fps, mEventHandler
            ),
            LayerModel.fromVideoClip(videoClip),
            listener
        )

    private fun createStickerLayer(
        sticker: InnerSticker,
        listener: LayerListener
    ): RenderLayer {
        // Image stickers are split by a GIF check on the file path; text stickers get a text
        // layer, and any other type ends in the exception below.
        val layer: Layer? = when (sticker.sticker) {
            is GImageSticker -> {
                if (EditorLog.isGifFile(sticker.sticker.filePath)) {
                    GifStickerLayer(sticker)
                } else {
                    ImageStickerLayer(sticker)
                }
            }
            is GTextSticker -> {
                TextStickerLayer(sticker)
            }
            else -> null
        }
        if (layer == null) {
            throw RuntimeException("unknown sticker ${sticker.sticker} type !")
        }
        return RenderLayer(layer, LayerModel.fromSticker(sticker), listener)
    }

    interface StartListener {
        fun onStarted()
    }

    /**
     * Runs every GL and renderer call for the producer on the looper it is given, dispatching on
     * the three message codes.
     */
    private class GLHandler(videoPreview: VideoProducer, looper: Looper) : Handler(looper) {
        val videoPreview = videoPreview

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_START -> {
                    // EGL comes up before any framebuffer or renderer work in this branch, on a
                    // pbuffer sized to the encode dimensions.
                    videoPreview.mEGLHelper = EglHelper()
                    videoPreview.mEGLHelper.startWithPbuffer(EglConfigBuilder(), ContextAttribs(),
                        videoPreview.mEncodeSetting.width, videoPreview.mEncodeSetting.height)

                    // Seeds the recycled pool that produceFrame draws from with BUFFER_COUNT RGB
                    // framebuffers sized to the output.
                    for (index in 1..BUFFER_COUNT) {
                        val fbo = FramebufferRenderTarget()
                        fbo.setFormat(GLES20.GL_RGB)
                        fbo.setSize(
                            videoPreview.mEncodeSetting.width,
                            videoPreview.mEncodeSetting.height
                        )
                        val frame = VideoFrame(fbo, 0L, 0)
                        videoPreview.mVideoQueue.recycle(frame)
                    }
                    // Layers are built here, on the GL thread, from the clips and stickers added
                    // before start.
                    videoPreview.mRenderOwner = PreviewRenderer(
                        videoPreview.createLayers(
                            videoPreview.stickers,
                            videoPreview.videoClips,
                            videoPreview.mEncodeSetting.backgroundFillInfo
                        )
                    )
                    videoPreview.mRenderOwner.init()
                    videoPreview.mRenderOwner.setSourceSize(
                        videoPreview.mEncodeSetting.width,
                        videoPreview.mEncodeSetting.height
                    )
                    videoPreview.getListener()?.onStarted()
                    EditorLog.debug("$TAG mGLThread start")
                }
                MSG_PRODUCE -> {
                    videoPreview.produceFrame(msg.arg1)
                }
                // Framebuffers and renderer are released before the EGL helper is destroyed, then
                // the looper quits, after which further messages are not handled.
                MSG_SHUTDOWN -> {
                    videoPreview.releaseFbos()
                    videoPreview.mRenderOwner.release()
                    videoPreview.mEGLHelper.destroy()
                    videoPreview.mGLThread.quit()
                    EditorLog.info("$TAG mGLThread SHUTDOWN end!!")
                }
            }
        }

        companion object {
            const val MSG_START = -8881
            const val MSG_PRODUCE = -8882
            const val MSG_SHUTDOWN = -8883
        }
    }
}
