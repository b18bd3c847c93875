/*
 * Exports video by composing layers and driving a render loop on a dedicated GL thread.
 * composeLayers must run before start, because it stores the clip and sticker lists and derives
 * the frame duration that the thread reads. The thread sets up EGL and wraps each clip and sticker
 * in a render layer. It then draws frames at rising timestamps until the finished flag is set,
 * either by the layer listener once every video layer has reported or by stop. The shared encoded
 * flag lets stop and the thread together trigger encode at most once.
 */
package com.bytedance.game.geditor.render

import android.view.Surface
import com.bytedance.game.geditor.MediaEditorEngine
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.api.ProcessorErrorCode
import com.bytedance.game.geditor.api.source.visual.GBackgroundFillInfo
import com.bytedance.game.geditor.api.source.visual.GImageSticker
import com.bytedance.game.geditor.api.source.visual.GTextSticker
import com.bytedance.game.geditor.config.GMediaEditorConfig
import com.bytedance.game.geditor.egl.ContextAttribs
import com.bytedance.game.geditor.egl.EglConfigBuilder
import com.bytedance.game.geditor.egl.EglHelper
import com.bytedance.game.geditor.model.Encodable
import com.bytedance.game.geditor.model.LayerListener
import com.bytedance.game.geditor.model.RenderResult
import com.bytedance.game.geditor.model.inner.InnerSticker
import com.bytedance.game.geditor.model.inner.InnerVideoClip
import com.bytedance.game.geditor.render.asset.sticker.GifStickerLayer
import com.bytedance.game.geditor.render.asset.sticker.ImageStickerLayer
import com.bytedance.game.geditor.render.asset.sticker.TextStickerLayer
import com.bytedance.game.geditor.render.asset.video.VideoLayer
import com.bytedance.game.geditor.render.base.Layer
import com.bytedance.game.geditor.render.base.RenderLoop
import com.bytedance.game.geditor.render.layer.LayerModel
import com.bytedance.game.geditor.render.layer.RenderLayer
import com.bytedance.game.geditor.util.EditorLog
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 负责导出视频的模块（画面合成、视频编码）
 */
class VideoRenderEngine(private val mEncodeContext: Encodable,
                        private val mEventHandler: MediaEditorEngine.EventHandler,
                        private val mEncodeSetting: GVideoEncodeSetting,
                        private val surface: Surface? = null) : RenderEngine {


    /**
     * Set by the layer listener or by stop, and also handed to RenderLoop; the GL loop checks it
     * before every frame and shuts down once it is true.
     */
    private var finished = AtomicBoolean(false)
    /**
     * Flipped by whichever of stop or the GL thread encodes first, so the other one skips encode.
     */
    private val encoded = AtomicBoolean(false)
    private var videoClips: MutableList<InnerVideoClip> = mutableListOf()
    private var stickers: MutableList<InnerSticker> = mutableListOf()
    private var renderResult = RenderResult()
    /**
     * Layers whose listener reported a finished render; they are removed from the render loop at
     * the top of the next loop iteration, before the next draw.
     */
    private var renderedLayers = LinkedList<Layer>()

    private lateinit var eglHelper: EglHelper
    private lateinit var glThread: Thread
    private var frameDurationUs: Long = 0
    private var presentationTimeUs: Long = 0

    private lateinit var renderOwner: RenderLoop

    /**
     * Appends rather than replaces, so repeated calls accumulate clips and stickers, and the same
     * RenderResult instance is returned each time. For example, fps 30 gives 1000000 / 30 = 33333
     * µs per frame.
     */
    override fun composeLayers(
            videoClipList: List<InnerVideoClip>,
            stickerList: List<InnerSticker>
    ): RenderResult {
        this.videoClips.addAll(videoClipList)
        this.stickers.addAll(stickerList)
        frameDurationUs = (1000000f / mEncodeSetting.fps).toLong()
        return renderResult
    }

    override fun start() {
        // The EGL context, the layers and the render loop are all created inside this thread, so
        // every GL call runs on the thread that owns the context.
        glThread = Thread(object : Runnable {
            override fun run() {
                eglHelper = EglHelper()
                eglHelper.start(EglConfigBuilder(), ContextAttribs(), surface)
                val layerList = buildLayers(stickers, videoClips, mEncodeSetting.backgroundFillInfo)
                renderOwner = RenderLoop(layerList, finished, eglHelper)
                renderOwner.init()
                renderOwner.setSourceSize(mEncodeSetting.width, mEncodeSetting.height)

                EditorLog.debug("${TAG} mGLThread start")
                while (true) {
                    if (GMediaEditorConfig.FRAME_DEBUG) {
                        EditorLog.debug("${TAG} execute render start")
                    }

                    if (finished.get()) {
                        // If stop already flipped the flag and encoded, this path only releases
                        // resources.
                        if (!encoded.getAndSet(true)) {
                            mEncodeContext.encode()
                        }
                        renderOwner.release()
                        eglHelper.destroy()
                        EditorLog.debug("${TAG} release() mGLThread end")
                        break
                    }

                    if (renderedLayers.isNotEmpty()) {
                        renderOwner.removeLayers(renderedLayers)
                        renderedLayers.clear()
                    }
                    drawFrame()

                    if (GMediaEditorConfig.FRAME_DEBUG) {
                        EditorLog.debug("${TAG} execute render end\n")
                    }
                }
            }

        }, "GLRender-Thread").apply {
            // Any exception on the GL thread is reported as an EGL error, and the thread ends
            // without reaching the release and destroy calls in the loop.
            uncaughtExceptionHandler = object : Thread.UncaughtExceptionHandler {
                override fun uncaughtException(thread: Thread, ex: Throwable) {
                    ex.printStackTrace()
                    EditorLog.debug("${TAG} - ${thread.name} error: ", ex)
                    mEventHandler.sendError(
                            ProcessorErrorCode.ERROR_EGL,
                            EditorLog.stackTraceToString(ex)
                    )
                }
            }
            start()
        }
    }

    override fun stop() {
        try {
            // Encodes only when this call is the one that flips finished; if the listener set it
            // first, the GL thread sees it and encodes instead.
            if (!finished.getAndSet(true) && !encoded.getAndSet(true)) {
                mEncodeContext.encode()
            }
            return
        } catch (ex: Throwable) {
            ex.printStackTrace()
            mEventHandler.sendError(
                    ProcessorErrorCode.ERROR_EGL,
                    EditorLog.stackTraceToString(ex)
            )
        }
    }

    /**
     * Video clip layers come first in the returned list, then sticker layers in input order; a
     * sticker that is neither an image nor a text sticker gets no layer.
     */
    private fun buildLayers(
            stickerList: List<InnerSticker>,
            clipList: List<InnerVideoClip>,
            backgroundFillInfo: GBackgroundFillInfo?
    ): List<Layer> {
        val layers = mutableListOf<Layer>()
        var renderedLayerCount = 0
        val listener = object : LayerListener {
            override fun onLayerUpdated(inited: Boolean, layer: RenderLayer) {
                if (layer.model.isVideoAsset) {
                    // 视频导出的完成条件就是所有视频图层都渲染完成即可
                    renderedLayerCount++
                }
                EditorLog.info("$layer render done!")
                renderedLayers.add(layer)
                // Only video layers are counted, so with two clips the second video completion
                // ends the export, while with no clips the first update from any layer already
                // matches zero.
                if (renderedLayerCount == clipList.size) {
                    finished.set(true)
                }
            }
        }
        for (it in clipList) {
            val layer = VideoLayer(it, backgroundFillInfo, mEncodeSetting.fps, mEventHandler)
            val renderLayer = RenderLayer(layer, LayerModel.fromVideoClip(it), listener)
            layers.add(renderLayer)
        }
        for (it in stickerList) {
            var layer: Layer? = null
            if (it.sticker is GImageSticker) {
                // A GIF image gets an animated sticker layer and any other image a static one.
                if (EditorLog.isGifFile((it.sticker as GImageSticker).filePath)) {
                    layer = GifStickerLayer(it)
                } else {
                    layer = ImageStickerLayer(it)
                }
            } else if (it.sticker is GTextSticker) {
                layer = TextStickerLayer(it)
            }
            if (layer != null) {
                val renderLayer = RenderLayer(layer, LayerModel.fromSticker(it), listener)
                layers.add(renderLayer)
            }
        }
        return layers
    }

    /**
     * Timestamps start at 0 and grow by one frame duration per call, giving 0, 33333, 66666 µs at
     * 30 fps.
     */
    private fun drawFrame() {
        if (GMediaEditorConfig.FRAME_DEBUG) {
            EditorLog.debug("${TAG} execute render pts = $presentationTimeUs")
        }

        renderOwner.draw(presentationTimeUs)

        presentationTimeUs += frameDurationUs
    }

    companion object {
        private const val TAG = "VideoRenderEngine"
    }

}
