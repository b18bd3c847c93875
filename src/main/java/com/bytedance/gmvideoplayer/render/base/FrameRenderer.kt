package com.bytedance.gmvideoplayer.render.base

import android.content.Context
import org.json.JSONException

/**
 * Renderer contract with two feed modes: drawFrame() draws from the renderer's own source, while
 * the buffer overloads take pixel data with its size.
 */
interface FrameRenderer<T> {
    /**
     * 初始化渲染器
     * @param context 上下文
     * @param width 视频宽度
     * @param height 视频高度
     * @param isLinearColorSpace 是否是线性空间
     * @param callback 初始化完成回调
     */
    @Throws(JSONException::class)
    fun init(context: Context, width: Int, height: Int, isLinearColorSpace: Boolean, callback: () -> Unit)

    /**
     * 对于资源模式，直接通知渲染
     */
    fun drawFrame()

    /**
     * 对于buffer模式，指定buffer资源
     */
    fun drawFrame(data: ByteArray, width: Int, height: Int)

    /**
     * 返回渲染资源
     */
    fun getTexture(): T?

    /**
     * 提供framedata
     */
    fun offerFrameData(data: ByteArray, width: Int, height: Int)

    /**
     * 外部共享OpenGLContext
     */
    fun setSharedContext(context: Long)

    fun release()
}
