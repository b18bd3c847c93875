/*
 * Adapts TTVideoEngine to the VideoPlayer and PlayerView interfaces. Sources enter through setUrl
 * or setData, and each creates a fresh PlaybackMonitor and prepares the engine. Engine callbacks
 * then feed both that monitor and every registered PlayerStateListener with a numeric state code.
 * A play call made before the engine is prepared sets playOnPrepare, which the callback that
 * reports prepared consumes. URL playback goes through the preload data loader when it is running,
 * so cached bytes can be reused.
 */
package com.bytedance.gmvideoplayer.player.ttplayer

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import com.bytedance.gmvideoplayer.player.base.api.DataSource
import com.bytedance.gmvideoplayer.player.base.api.Player
import com.bytedance.gmvideoplayer.player.base.api.PlayerStateListener
import com.bytedance.gmvideoplayer.player.base.api.PlayerView
import com.bytedance.gmvideoplayer.player.base.api.VideoPlayer
import com.bytedance.gmvideoplayer.player.base.preload.PreloadServiceFactory
import com.ss.ttm.player.IMediaDataSource
import com.ss.ttm.player.y
import com.ss.ttvideoengine.SnapshotListener
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.VideoEngineCallback
import com.ss.ttvideoengine.utils.Error
import java.util.concurrent.CopyOnWriteArrayList

internal class TTPlayer(context: Context) : VideoPlayer, PlayerView {

    companion object {
        private const val TAG = "TTPlayer"
    }

    override val behaviour: Player
        get() = this

    private val engine: TTVideoEngine
    private var monitor: PlaybackMonitor? = null
    private val preloadService =
        PreloadServiceFactory.get(PreloadManager::class.java)

    private var lastFrame: Bitmap? = null
    /**
     * The bitmap received here is kept in lastFrame, which getFrame returns in preference to
     * saveFrame.
     */
    private val snapshotListener = object : SnapshotListener {
        override fun a(bitmap: Bitmap?, width: Int, height: Int) {
            lastFrame = bitmap
        }
    }

    /**
     * Copy-on-write lets listeners be added or removed while a callback is iterating, without
     * ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<PlayerStateListener>()
    private var playOnPrepare = false

    init {
        engine = TTVideoEngine(context, 0)
        engine.setVideoEngineCallback(object : VideoEngineCallback {
            // Reports prepared and emits state 1, then starts playback if play was requested
            // earlier and clears the flag so a later prepare does not autoplay.
            override fun a(engine: TTVideoEngine?) {
                monitor?.reportPrepared()
                listeners.forEach {
                    it.onPlayerStateChanged(1, 0, null)
                }
                if (playOnPrepare) {
                    engine?.play()
                    playOnPrepare = false
                }
            }

            // Reports completion and emits state 4 with no error.
            override fun b(engine: TTVideoEngine?) {
                monitor?.reportCompletion()
                listeners.forEach {
                    it.onPlayerStateChanged(4, 0, null)
                }
            }

            // Emits state 5 carrying the engine error code and its string form, the same values
            // sent to the monitor.
            override fun a(error: Error) {
                monitor?.reportError(error.code, error.toString())
                listeners.forEach {
                    it.onPlayerStateChanged(
                        5,
                        error.code,
                        error.toString()
                    )
                }
            }

            // Only the engine's playing and paused states reach listeners; others are dropped.
            override fun a(engine: TTVideoEngine?, state: Int) {
                if (state == TTVideoEngine.PLAYBACK_STATE_PLAYING) {
                    monitor?.reportPlaying()
                    listeners.forEach {
                        it.onPlayerStateChanged(2, 0, null)
                    }
                } else if (state == TTVideoEngine.PLAYBACK_STATE_PAUSED) {
                    monitor?.reportResume()
                    listeners.forEach {
                        it.onPlayerStateChanged(3, 0, null)
                    }
                }
            }
        })
        engine.setIntOption(199, 1)
    }

    override fun setSurface(surface: Surface?) {
        engine.setSurface(surface)
    }

    override fun release() {
        engine.release()
    }

    override fun setUrl(url: String?) {
        // A new monitor per URL resets the prepare timer and marks the source as type 1.
        monitor = PlaybackMonitor(url)
        // When the loader runs, the URL is played under the same cache key that preload uses, and
        // cache hits above zero bytes are logged and reported; otherwise the engine fetches the
        // URL directly.
        if (preloadService.isLoaderRunning()) {
            engine.setIntOption(160, 1)
            engine.setVideoEngineInfoListener { infos ->
                if (infos.key.equals("mdlhitcachesize") && infos.usingMDLHitCacheSize > 0) {
                    Log.i(TAG, "url: $url hit cache with ${
                        infos.usingMDLPlayTaskKey
                    }, cache size: ${
                        infos.usingMDLHitCacheSize
                    }")
                    monitor?.reportCacheHit(url, infos.usingMDLHitCacheSize)
                }
            }
            engine.setDirectUrlUseDataLoader(url, preloadService.buildCacheKey(url))
        } else {
            engine.setDirectURL(url)
        }
        // prepare runs at once on either path, so play only has to wait for the prepared callback.
        engine.prepare()
    }

    override fun setData(source: DataSource) {
        monitor = PlaybackMonitor(source)
        engine.setDataSource(DataSourceAdapter(source))
        engine.prepare()
    }

    override fun play() {
        // The play action is reported even when playback is deferred until prepare.
        monitor?.reportPlay()
        if (engine.isPrepared) {
            engine.play()
        } else {
            // Start playback once the engine reports it is prepared
            playOnPrepare = true
        }
    }

    override fun pause() {
        monitor?.reportPause()
        engine.pause()
    }

    override fun stop() {
        monitor?.reportStop()
        engine.stop()
    }

    override fun isPlaying(): Boolean {
        return engine.playbackState == 1
    }

    override fun setLoop(loop: Boolean) {
        engine.setLooping(loop)
    }

    override fun seekTo(time: Double) {
        // Seconds become whole milliseconds, e.g. 2.5 gives 2500 and 1.0005 truncates to 1000.
        engine.seekTo((time * 1000).toInt(), null)
    }

    override fun setSpeed(speed: Double) {
        engine.setPlaybackParams(y().b(speed.toFloat()))
    }

    override val duration: Double
        get() = engine.duration / 1000.0

    override val time: Double
        get() = engine.currentPlaybackTime / 1000.0

    override fun addPlayerStateListener(listener: PlayerStateListener) {
        listeners.add(listener)
    }

    override fun removePlayerStateListener(listener: PlayerStateListener) {
        listeners.remove(listener)
    }

    override fun getFrame(): Bitmap? {
        // Returns whatever bitmap the snapshot listener last stored, falling back to saveFrame
        // when none has arrived yet.
        engine.snapshot(snapshotListener)
        return lastFrame ?: engine.saveFrame()
    }

    override fun forceDraw() {
        // The draw is posted to the main thread with a 50 ms delay, so it never runs inside this
        // call.
        Handler(Looper.getMainLooper()).postDelayed(
            object : Runnable {
                override fun run() {
                    engine.forceDraw()
                }
            }, 50
        )
    }

    private class DataSourceAdapter(private val source: DataSource) : IMediaDataSource {
        override fun close() {
            source.close()
        }

        /**
         * Forwards the engine's read arguments unchanged and returns the source's result as is.
         */
        override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
            return source.read(position, buffer, offset, size)
        }

        override fun getSize(): Long {
            return source.size
        }
    }
}
