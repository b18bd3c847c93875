/*
 * Runs an editing preview: prepare validates the clip timeline, picks a frame rate, and mixes the
 * audio clips into a temp file on a dedicated handler thread. When the mix succeeds, it builds a
 * synchronizer that drives a video preview and an audio preview. Play, pause, seek and surface
 * requests become messages on that thread, and messageCallback dispatches them, so the player is
 * only touched there. Results reach the app through four relays that post to the main looper.
 * prepare must run first, because the request methods send through mEventHandler, which prepare
 * creates.
 */
package com.bytedance.game.geditor

import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.view.Surface
import com.bytedance.game.geditor.api.GMediaPreview
import com.bytedance.game.geditor.api.ProcessorErrorCode
import com.bytedance.game.geditor.ffmpeg.AudioEditorEngine
import com.bytedance.game.geditor.model.ProcessorException
import com.bytedance.game.geditor.preview.AVSynchronizer
import com.bytedance.game.geditor.preview.AudioPreview
import com.bytedance.game.geditor.preview.VideoPreview
import com.bytedance.game.geditor.util.EditorLog
import com.bytedance.game.geditor.util.EditorCacheDir
import java.util.concurrent.atomic.AtomicBoolean

class MediaPreviewEngine(private val mEditorModel: PreviewEditorModel) : MediaEditorEngine(mEditorModel) {


    companion object {
        private const val TAG = "MediaPreviewEngine"

        /**
         * Message codes handled by messageCallback; each maps to one of the Internal methods
         * below.
         */
        const val MSG_PLAY = 100
        const val MSG_TICK = 101
        const val MSG_PAUSE = 102
        const val MSG_SEEK = 103
        const val MSG_SET_SURFACE = 104
    }

    /**
     * 画面合成配置接口
     */
    private var prepareHolder = PrepareCallbackRelay()

    /**
     * 播放状态配置接口
     */
    private var playStatusHolder = PlayStatusRelay()

    /**
     * 播放进度配置接口
     */
    private var progressHolder = ProgressCallbackRelay()

    /**
     * Holds the callback that seekTo installs for seek results.
     */
    private var seekHolder = SeekCallbackRelay()

    /**
     * Makes prepare run at most once per instance, since nothing in this class sets it back to
     * false.
     */
    private var started = AtomicBoolean(false)

    /**
     * Stays null until buildPlayer runs after the audio mix, so every Internal handler uses a safe
     * call and quietly ignores requests that arrive earlier.
     */
    private var player: AVSynchronizer? = null


    /**
     * The getters expose the relays so the app can attach its callback or listener; the relay
     * objects themselves are never reassigned here.
     */
    val prepareCallback: PrepareCallbackRelay
        get() = prepareHolder

    val statusListener: PlayStatusRelay
        get() = playStatusHolder

    val progressCallback: ProgressCallbackRelay
        get() = progressHolder

    val seekCallback: SeekCallbackRelay
        get() = seekHolder

    /**
     * Returning false for unknown codes lets the Handler pass those messages to its own
     * handleMessage.
     */
    private val messageCallback = Handler.Callback { msg ->
        when (msg.what) {
            MSG_PLAY -> {
                playInternal()
            }
            MSG_TICK -> {
                tickInternal()
            }
            MSG_PAUSE -> {
                pauseInternal()
            }
            MSG_SEEK -> {
                // seekTo always sends a Double and setSurface a Surface; any other obj would throw
                // ClassCastException on the preview thread.
                seekInternal(msg.obj as Double)
            }
            MSG_SET_SURFACE -> {
                setSurfaceInternal(msg.obj as Surface)
            }
            else -> return@Callback false
        }
        true
    }

    override fun onAudioMixSuccess(msg: Message) {
        buildPlayer()
    }

    override fun onError(msg: Message) {
        // A ProcessorException is reused as is; otherwise arg1 becomes the code and obj's string
        // the message, which reads "null" if obj is null.
        val exception = if (msg.obj is ProcessorException) {
            msg.obj as ProcessorException
        } else {
            ProcessorException(msg.arg1, msg.obj.toString())
        }
        // The listener is told FAILED before release tears the engine down.
        playStatusHolder.onEvent(GMediaPreview.PlayStatus.FAILED,
            exception.code, exception.toString())
        release()
    }

    public override fun release() {
        // The player is released only while finished is false; the superclass release runs in
        // either case.
        if (!finished) {
            player?.release()
        }
        super.release()
    }

    /**
     * 回调线程：主线程
     */
    fun prepare() {
        if (started.getAndSet(true)) {
            return
        }
        // All app callbacks are delivered on the main thread through this handler.
        val callbackHandler = Handler(Looper.getMainLooper())

        prepareHolder.handler = callbackHandler
        seekHolder.handler = callbackHandler
        progressHolder.handler = callbackHandler
        playStatusHolder.handler = callbackHandler
        progressTracker.callback = mEditorModel.errorCallback
        progressTracker.mainHandler = callbackHandler

        // The nanoTime prefix keeps file names distinct across engines; recording the path in
        // tempFiles lets cleanup find it.
        audioTempPath = EditorCacheDir.createFile(
            "${System.nanoTime()}_temp_audio.aac").absolutePath
        tempFiles.add(audioTempPath)

        val handlerThread = HandlerThread("preview-thread")
        handlerThread.start()
        mEventHandler = EventHandler(handlerThread, this)
        mEventHandler.callback = messageCallback

        // Everything below runs on the preview thread, so prepare returns at once.
        mEventHandler.post {
            if (mEditorModel.videoClips.isEmpty()) {
                mEventHandler.sendError(ProcessorErrorCode.ERROR_OTHER,
                    "prepare() called, but mVideoClipList.isEmpty() !")
                return@post
            }

            currentProcessor = VideoTimelineConfigurer(mEventHandler, mEditorModel, sViewModel)
            try {
                // When validation fails, this code returns without sending an error of its own.
                if (!currentProcessor!!.validateAll()) {
                    return@post
                }
                // Frame rate follows the OS level: Q and later 25, O through P 20, older 15. For
                // example, API 28 gives 20.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mEditorModel.encodeSetting.fps = 25
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mEditorModel.encodeSetting.fps = 20
                } else {
                    mEditorModel.encodeSetting.fps = 15
                }
                durationMs = currentProcessor!!.totalDuration
            } catch (t: Throwable) {
                t.printStackTrace()
                mEventHandler.sendError(ProcessorErrorCode.ERROR_CONFIG,
                    "error: ${EditorLog.stackTraceToString(t)}")
                return@post
            }

            // The mixer gets the duration divided by 1000, i.e. seconds when durationMs holds
            // milliseconds.
            mAudioEditorEngine = AudioEditorEngine(
                mEditorModel.audioClips,
                durationMs / 1000,
                mEventHandler
            )
            // The mix writes to audioTempPath, which buildPlayer later hands to AudioPreview.
            mAudioEditorEngine.mixAudio(audioTempPath)
        }

    }

    override fun onProgress(msg: Message) {
        // Microseconds become seconds, matching seekInternal's scaling; for example, 2,500,000
        // gives 2.5.
        val progress = msg.obj as Long
        progressHolder.onProgress(progress / 1.0E6)
    }

    /**
     * 播放接口
     */
    fun requestPlay() {
        mEventHandler.sendMessage(MSG_PLAY)
    }

    private fun playInternal() {
        player?.start()
    }

    /**
     * One playback tick; AVSynchronizer posts MSG_TICK again every 10 ms while playing.
     */
    private fun tickInternal() {
        player?.tick()
    }

    fun requestPause() {
        mEventHandler.sendMessage(MSG_PAUSE)
    }

    /**
     * 暂停接口
     */
    private fun pauseInternal() {
        // Before buildPlayer has run there is no player to pause.
        player?.pause()
    }

    /**
     * 跳转接口
     * @param time  (秒)
     * @param callback 跳转时的回调。
     */
    fun seekTo(time: Double, callback: GMediaPreview.OnSeekCallback?) {
        // The callback is stored before the message is queued. If a second seekTo arrives before
        // the first result, the relay reads the newer callback when it posts, so both results go
        // there.
        seekHolder.callback = callback
        mEventHandler.sendMessage(MSG_SEEK, time)
    }

    /**
     * @param time  (秒)
     */
    private fun seekInternal(time: Double) {
        // Seconds become microseconds; for example, 1.5 gives 1,500,000.
        player?.seek((time * 1000 * 1000).toLong())
    }

    /**
     * 设置渲染视图。
     * @param surface 渲染视图
     */
    fun setSurface(surface: Surface) {
        mEventHandler.sendMessage(MSG_SET_SURFACE, surface)
    }

    /**
     * 设置渲染视图的实际操作
     */
    private fun setSurfaceInternal(surface: Surface) {
        player?.setSurface(surface)
    }

    /**
     * 创建音视频预览播放器。
     */
    private fun buildPlayer() {
        // currentProcessor was set in prepare, so its total duration is available here to size
        // both the video preview and the synchronizer.
        val eventHandler = mEventHandler
        val audioPreview = AudioPreview(eventHandler)
        audioPreview.setAudioPath(audioTempPath)
        val videoPreview = VideoPreview(
            currentProcessor!!.totalDuration,
            eventHandler, mEditorModel.encodeSetting,
            mEditorModel.surface
        )
        videoPreview.setTimeline(mEditorModel.videoClips, mEditorModel.imageClips)
        player = AVSynchronizer(eventHandler, currentProcessor!!.totalDuration, this)
        player!!.addSynchronizer(videoPreview)
        player!!.addSynchronizer(audioPreview)
        // prepare runs only after both the video and the audio preview have been added.
        player!!.prepare()
    }


    /**
     * Each relay forwards the engine's events to the app's callback by posting to handler.
     */
    class PrepareCallbackRelay : GMediaPreview.OnPrepareCallback {

        var handler: Handler? = null

        var callback: GMediaPreview.OnPrepareCallback? = null

        override fun onError(code: Int, msg: String, subCode: Int, subMsg: String) {
            // Until prepare sets handler, events are dropped. The callback is read when the
            // posted runnable runs, not when the event arrives.
            handler?.post {
                callback?.onError(code, msg, subCode, subMsg)
            }
        }

        override fun onSuccess(duration: Double) {
            handler?.post {
                callback?.onSuccess(duration)
            }
        }

    }

    class PlayStatusRelay : GMediaPreview.PlayStatusListener {

        var handler: Handler? = null

        var listener: GMediaPreview.PlayStatusListener? = null

        /**
         * Set on the calling thread right away, so it can already show the new status before the
         * listener's posted call runs.
         */
        var playStatus: GMediaPreview.PlayStatus = GMediaPreview.PlayStatus.IDLE

        override fun onEvent(status: GMediaPreview.PlayStatus, code: Int, msg: String) {
            this.playStatus = status
            handler?.post {
                listener?.onEvent(status, code, msg)
            }
        }

    }

    class ProgressCallbackRelay : GMediaPreview.OnProgressCallback {

        var handler: Handler? = null

        var callback: GMediaPreview.OnProgressCallback? = null

        override fun onProgress(progress: Double) {
            handler?.post {
                callback?.onProgress(progress)
            }
        }

    }


    class SeekCallbackRelay : GMediaPreview.OnSeekCallback {

        var handler: Handler? = null

        var callback: GMediaPreview.OnSeekCallback? = null

        override fun onResult(code: Int, msg: String) {
            handler?.post {
                callback?.onResult(code, msg)
            }
        }

    }


}
