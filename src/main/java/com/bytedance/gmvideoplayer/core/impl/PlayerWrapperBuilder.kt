/*
 * Collects player, graphics API and render-mode settings, then builds a common or a demand
 * wrapper. Both build methods go through createPlayerWrapper. It makes the player either by
 * reflection or through a local-process proxy, checks that the API and mode can be combined, picks
 * a renderer unless one was supplied, wraps both, and attaches the activity if one was set.
 */
package com.bytedance.gmvideoplayer.core.impl

import android.app.Activity
import android.content.Context
import android.os.Build
import com.bytedance.gmvideoplayer.core.common.GlobalConfig
import com.bytedance.gmvideoplayer.player.base.api.PlayerView
import com.bytedance.gmvideoplayer.player.multiprocess.main.LocalCommonPlayer
import com.bytedance.gmvideoplayer.player.multiprocess.main.LocalDemandPlayer
import com.bytedance.gmvideoplayer.render.base.SurfaceRenderer
import com.bytedance.gmvideoplayer.render.opengl.GlSharedTextureRenderer
import com.bytedance.gmvideoplayer.render.vulkan.VKDirectRenderer
import com.bytedance.gmvideoplayer.render.vulkan.VKSharedTextureRenderer

class PlayerWrapperBuilder(private val context: Context) {
    companion object {
        /**
         * 自动选择读取渲染模式
         */
        const val RENDER_MODE_AUTO = 0

        /**
         * 数据拷贝（读取模式）
         * 针对 Vulkan 渲染而设计
         */
        const val RENDER_MODE_READ_DRAW = 1

        const val GRAPHICS_API_OPENGL = 0
        const val GRAPHICS_API_VULKAN = 1

        /**
         * 共享内存模式
         * Vulkan 下需要 Android API level 26 及以上
         */
        const val RENDER_MODE_SHARED_TEXTURE = 2
    }

    /**
     * Defaults are OpenGL with automatic mode, so an unconfigured builder produces a
     * GlSharedTextureRenderer.
     */
    private var graphicsApi = GRAPHICS_API_OPENGL
    private var renderMode = RENDER_MODE_AUTO

    private var playerClass: Class<out PlayerView>? = null
    private var useLocalProcess: Boolean = false
    private var renderer: SurfaceRenderer<*>? = null

    private var activity: Activity? = null

    /**
     * Zero means no shared context; any other value is passed only to a VKDirectRenderer that the
     * builder creates.
     */
    private var sharedContext: Long = 0

    /**
     * Read only when a ReadDrawMediator is built, meaning Vulkan outside shared-texture mode with
     * no custom renderer.
     */
    private var autoDraw: Boolean = true

    /**
     * Writes to the GlobalConfig singleton, so this affects every player in the process, not just
     * this build.
     */
    fun setMonitorEnabled(enabled: Boolean): PlayerWrapperBuilder {
        GlobalConfig.instance.setDebug(enabled)
        return this
    }

    fun setPlayerClass(playerClass: Class<out PlayerView>): PlayerWrapperBuilder {
        this.playerClass = playerClass
        return this
    }

    fun setUseLocalProcess(useLocalProcess: Boolean): PlayerWrapperBuilder {
        this.useLocalProcess = useLocalProcess
        return this
    }

    fun setActivity(activity: Activity): PlayerWrapperBuilder {
        this.activity = activity
        return this
    }

    fun setSharedContext(context: Long): PlayerWrapperBuilder {
        this.sharedContext = context
        return this
    }

    fun setGraphicsApi(graphicsApi: Int): PlayerWrapperBuilder {
        if (graphicsApi != GRAPHICS_API_OPENGL && graphicsApi != GRAPHICS_API_VULKAN) {
            throw  IllegalArgumentException("Only support GRAPHICS_API_OPENGL or GRAPHICS_API_VULKAN")
        }
        this.graphicsApi = graphicsApi
        return this
    }

    fun setRenderMode(renderMode: Int): PlayerWrapperBuilder {
        if (renderMode != RENDER_MODE_AUTO &&
                renderMode != RENDER_MODE_READ_DRAW &&
                renderMode != RENDER_MODE_SHARED_TEXTURE) {
            throw  IllegalArgumentException(
                    "Only support RENDER_MODE_AUTO or RENDER_MODE_READ_DRAW or RENDER_MODE_SHARED_TEXTURE")
        }
        this.renderMode = renderMode
        return this
    }

    fun setAutoDraw(autoDraw: Boolean): PlayerWrapperBuilder {
        this.autoDraw = autoDraw
        return this
    }

    fun setRenderer(renderer: SurfaceRenderer<*>): PlayerWrapperBuilder {
        this.renderer = renderer
        return this
    }

    /**
     * Builds a non-demand player.
     */
    fun buildPlayerWrapper(): CommonPlayerWrapper {
        return createPlayerWrapper(false, ::CommonPlayerWrapper)
    }

    fun buildDemandPlayerWrapper(): DemandPlayerWrapper {
        return createPlayerWrapper(true, ::DemandPlayerWrapper)
    }

    /**
     * Example: Vulkan with AUTO mode passes both checks and is not shared-texture, so it gets a
     * VKDirectRenderer wrapped in ReadDrawMediator.
     */
    private fun <P : BasePlayerWrapper> createPlayerWrapper(
            isDemand: Boolean, playerFactory: (PlayerView, SurfaceRenderer<*>) -> P): P {
        var player: PlayerView? = null

        // Without a player class, player stays null and the build throws at the end.
        playerClass?.let {
            if (!useLocalProcess) {
                // Needs a public constructor that takes just a Context; otherwise getConstructor
                // throws NoSuchMethodException.
                player = it.getConstructor(Context::class.java).newInstance(context)
            } else if (isDemand) {
                player = LocalDemandPlayer(context, it)
            } else {
                player = LocalCommonPlayer(context, it)
            }
        }

        if (player != null) {
            // OpenGL accepts AUTO and SHARED_TEXTURE; only READ_DRAW is rejected.
            if (graphicsApi == GRAPHICS_API_OPENGL && renderMode == RENDER_MODE_READ_DRAW) {
                throw  IllegalArgumentException("OpenGL only support RENDER_MODE_SHARED_TEXTURE")
            }

            // Vulkan in AUTO mode is allowed below API 26 because AUTO falls through to the direct
            // renderer.
            if (graphicsApi == GRAPHICS_API_VULKAN && Build.VERSION.SDK_INT < 26 &&
                    renderMode == RENDER_MODE_SHARED_TEXTURE) {
                throw  IllegalArgumentException("Vulkan shared texture render mode requested api level 26")
            }

            // A renderer set with setRenderer skips this choice entirely, though the API and mode
            // checks above still apply to it.
            val renderer = renderer ?: (if (graphicsApi == GRAPHICS_API_OPENGL) {
                GlSharedTextureRenderer()
            } else if (renderMode == RENDER_MODE_SHARED_TEXTURE) {
                VKSharedTextureRenderer()
            } else {
                val renderer = VKDirectRenderer()
                if (sharedContext != 0L) {
                    renderer.setSharedContext(sharedContext)
                }
                ReadDrawMediator(player!!, renderer, autoDraw)
            })

            // The activity is attached after construction so the lifecycle fragment's listeners
            // control this wrapper's player.
            return playerFactory(player!!, renderer).apply {
                activity?.let {
                    this.attachActivity(it)
                }
            }
        }

        throw  IllegalArgumentException("player must not be null")
    }
}
