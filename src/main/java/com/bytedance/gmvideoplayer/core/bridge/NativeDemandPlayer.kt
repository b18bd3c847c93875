/*
 * Lets native code drive a DemandPlayerWrapper bound to Unity's current activity. Each instance
 * holds a pointer to its native counterpart and passes it back through JNI when initialisation
 * finishes and whenever the player state changes. The wrapper is built with auto-draw off, so
 * frames appear only when drawFrame is called, and the result is read through getTexture. Set a
 * player up with one init overload, control it with play, pause, seek, loop and speed, then free
 * it with release.
 */
package com.bytedance.gmvideoplayer.core.bridge

import com.bytedance.gmvideoplayer.core.impl.DemandPlayerWrapper
import com.bytedance.gmvideoplayer.core.impl.PlayerWrapperBuilder
import com.bytedance.gmvideoplayer.player.base.api.PlayerView
import com.bytedance.gmvideoplayer.player.base.api.PlayerStateListener
import com.unity3d.player.UnityPlayer

class NativeDemandPlayer(
    private val nativePlayer: Long,
    context: Long,
    playerClass: String,
    graphicsApi: Int,
    renderMode: Int,
    isMultiProcess: Boolean
) : PlayerStateListener {

    /**
     * playerClass is a fully qualified class name resolved at construction, and the unchecked cast
     * assumes it implements PlayerView. The instance registers itself as a state listener, so
     * onPlayerStateChanged forwards each change to native code.
     */
    @Suppress("UNCHECKED_CAST")
    private val player: DemandPlayerWrapper =
        PlayerWrapperBuilder(UnityPlayer.currentActivity)
            .setPlayerClass(Class.forName(playerClass) as Class<out PlayerView>)
            .setSharedContext(context)
            .setUseLocalProcess(isMultiProcess)
            .setGraphicsApi(graphicsApi)
            .setAutoDraw(false)
            .setRenderMode(renderMode)
            .setActivity(UnityPlayer.currentActivity)
            .buildDemandPlayerWrapper()
            .also { it.addPlayerStateListener(this) }

    fun init(url: String, width: Int, height: Int, isLinearColorSpace: Boolean) {
        // The lambda passed to init signals the native side once initialisation completes. The URL
        // is set after init has been started.
        player.init(UnityPlayer.currentActivity, width, height, isLinearColorSpace) {
            nativeInitCallback(nativePlayer)
        }
        player.setUrl(url)
    }

    fun init(dataPtr: Long, length: Int, width: Int, height: Int, isLinearColorSpace: Boolean) {
        player.init(UnityPlayer.currentActivity, width, height, isLinearColorSpace) {
            nativeInitCallback(nativePlayer)
        }
        // The source reads straight from the native memory at dataPtr, so that buffer has to
        // outlive the player's use of it.
        player.setData(BridgeDataSource(dataPtr, length))
    }

    fun drawFrame() {
        player.drawFrame()
    }

    fun getTexture(): Long = player.texture

    fun play() {
        player.play()
    }

    fun pause() {
        player.pause()
    }

    fun stop() {
        player.stop()
    }

    fun release() {
        player.release()
    }

    fun setLoop(loop: Boolean) {
        player.setLoop(loop)
    }

    fun seekTo(seconds: Double) {
        player.seekTo(seconds)
    }

    fun setSpeed(speed: Float) {
        player.setSpeed(speed.toDouble())
    }

    fun getDuration(): Double {
        return player.duration
    }

    fun getTime(): Double {
        return player.time
    }

    private external fun nativeInitCallback(player: Long)

    private external fun nativePlayerStateChanged(player: Long, state: Int, subState: Int, msg: String?)

    override fun onPlayerStateChanged(state: Int, subState: Int, msg: String?) {
        nativePlayerStateChanged(nativePlayer, state, subState, msg)
    }
}
