/*
 * Renders the collected stickers once into an offscreen pbuffer of the encode size, then asks the
 * Encodable to encode the result. composeLayers only stores stickers and ignores video clips, and
 * start does nothing; the work begins when stop launches a dedicated GL thread. On that thread EGL
 * setup, layer drawing, the encode call and cleanup run in sequence, and any exception escaping it
 * is reported to the event handler.
 */
package com.bytedance.game.geditor.render

import com.bytedance.game.geditor.MediaEditorEngine
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.api.ProcessorErrorCode
import com.bytedance.game.geditor.api.source.visual.GImageSticker
import com.bytedance.game.geditor.api.source.visual.GTextSticker
import com.bytedance.game.geditor.egl.ContextAttribs
import com.bytedance.game.geditor.egl.EglConfigBuilder
import com.bytedance.game.geditor.egl.EglHelper
import com.bytedance.game.geditor.model.Encodable
import com.bytedance.game.geditor.model.RenderResult
import com.bytedance.game.geditor.model.inner.InnerSticker
import com.bytedance.game.geditor.model.inner.InnerVideoClip
import com.bytedance.game.geditor.render.asset.sticker.GifStickerLayer
import com.bytedance.game.geditor.render.asset.sticker.ImageStickerLayer
import com.bytedance.game.geditor.render.asset.sticker.TextStickerLayer
import com.bytedance.game.geditor.render.base.Layer
import com.bytedance.game.geditor.render.base.LayerGroup
import com.bytedance.game.geditor.render.layer.LayerModel
import com.bytedance.game.geditor.render.layer.RenderLayer
import com.bytedance.game.geditor.util.EditorLog

class PictureRenderEngine constructor(
    private val mEncodeContext: Encodable,
    private val mEventHandler: MediaEditorEngine.EventHandler,
    private val mEncodeSetting: GVideoEncodeSetting
) : RenderEngine {

    /**
     * The same instance is returned from every composeLayers call; nothing here fills it.
     */
    private var result = RenderResult()
    /**
     * Accumulates across composeLayers calls, duplicates included, and is read by the GL thread
     * that stop starts.
     */
    private var stickers: MutableList<InnerSticker> = ArrayList()

    /**
     * Once assigned, this also marks that rendering has started, which stop checks before doing
     * anything.
     */
    private lateinit var mGLThread: Thread
    private lateinit var mEGLHelper: EglHelper
    private lateinit var mPictureRenderOwner: LayerGroup

    companion object {
        private const val TAG = "PictureRenderEngine"
    }

    override fun composeLayers(
        videoClipList: List<InnerVideoClip>,
        stickerList: List<InnerSticker>
    ): RenderResult {
        stickers.addAll(stickerList)
        return result
    }


    override fun start() {

    }

    override fun stop() {
        // Renders once: the engine's release() also calls stop(), which must not render again.
        if (::mGLThread.isInitialized) return
        mGLThread = Thread({
            EditorLog.debug("$TAG mGLThread start")
            mEGLHelper = EglHelper()
            mEGLHelper.startWithPbuffer(
                EglConfigBuilder(), ContextAttribs(),
                mEncodeSetting.width,
                mEncodeSetting.height
            )
            try {
                mPictureRenderOwner = LayerGroup(buildStickerLayers(stickers), mEGLHelper)
                mPictureRenderOwner.init()
                mPictureRenderOwner.setSourceSize(mEncodeSetting.width, mEncodeSetting.height)
                mPictureRenderOwner.draw(0)
                mEncodeContext.encode()
            } finally {
                // The layer group is released only if it was built, and the nested finally
                // destroys the EGL context even when that release throws.
                try {
                    if (::mPictureRenderOwner.isInitialized) mPictureRenderOwner.release()
                } finally {
                    mEGLHelper.destroy()
                }
            }
            EditorLog.debug("$TAG mGLThread end")
        }, "GLRender-Thread")


        // Any exception the thread body throws, after its cleanup has run, is reported as
        // ERROR_EGL with its stack trace as text, whatever its source.
        mGLThread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { thread, e ->
            e.printStackTrace()
            EditorLog.debug(
                TAG + " - " + thread.name + " error: ",
                e
            )
            mEventHandler.sendError(ProcessorErrorCode.ERROR_EGL, EditorLog.stackTraceToString(e))
        }
        mGLThread.start()
    }


    /**
     * Maps each sticker to a layer in input order. Image stickers become GIF or still image layers
     * depending on the file check, text stickers become text layers, and any other kind is
     * skipped. Each layer is wrapped in a RenderLayer whose model is built from the same sticker.
     */
    private fun buildStickerLayers(stickerModels: List<InnerSticker>): List<Layer> {
        val layers: MutableList<Layer> = ArrayList()
        for (sticker in stickerModels) {

            val gSticker = sticker.sticker
            val layer: Layer? = if (gSticker is GImageSticker) {
                if (EditorLog.isGifFile(gSticker.filePath)) {
                    GifStickerLayer(sticker)
                } else ImageStickerLayer(sticker)
            } else if (gSticker is GTextSticker) {
                TextStickerLayer(sticker)
            } else null
            layer?.let { layers.add(RenderLayer(it, LayerModel.fromSticker(sticker), null)) }
        }
        return layers
    }

}
