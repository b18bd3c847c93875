/*
 * Records the screen into a media file by mirroring a MediaProjection onto a virtual display whose
 * surface feeds an asynchronous video encoder. start moves an atomic state from idle to starting
 * and spins up a dedicated handler thread. It then posts MSG_START, which builds the encoder,
 * creates the display and switches to recording. stop posts MSG_STOP, which signals end of stream;
 * the encoder later reports the finished file through onEvent. Every error path calls release,
 * which tears down encoder, session, display and looper and returns to idle, then reports a single
 * onFinished through the callback wrapper.
 */
package com.bytedance.game.showmaker.impl.record.remote

import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.bytedance.game.showmaker.api.record.VideoQuality
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog
import com.bytedance.gamerecord.ulien.common.MediaMuxerWrapper
import com.bytedance.ttgame.record.video.codec.Quality
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * 录屏器，内部使用异步编码器
 */
internal class ScreenRecorder(mMediaProj: MediaProjection) : ScreenRecorderApi,
    VideoAsyncEncoder.EncoderListener {

    private var mediaProjection: MediaProjection? = mMediaProj
    private var mediaFilePath: String = ""
    private var quality = VideoQuality.R_540P
    private var encoderQuality = Quality.Middle
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    private var frameRate: Int = 30
    private var bitRate: Int = 0

    private var virtualDisplay: VirtualDisplay? = null
    private var encoder: VideoAsyncEncoder? = null
    private var encoderSession: VideoTrackSelector? = null

    /**
     * The wrapper is reused across recordings; start swaps in the caller's callback and re-arms
     * its one-shot finished flag.
     */
    private var callback = RecorderCallbackWrapper()

    /**
     * State moves IDLE → STARTING → RECORDING → STOPPED and back to IDLE only inside release;
     * compare-and-set guards the transitions that race between caller threads and the handler
     * thread.
     */
    private var state = AtomicInteger(STATE_IDLE)
    private var handler: Handler? = null
    private var displayCallback: VirtualDisplay.Callback? = null
    private var timestampStats: MediaMuxerWrapper.MediaTrackInfo? = null

    override fun start(
        mediaFilePath: String,
        quality: VideoQuality,
        screenWidth: Int,
        screenHeight: Int,
        frameRate: Int,
        bitRate: Int,
        callback: ScreenRecorderApi.RecorderCallback
    ): Boolean {
        // A second start while a recording is starting or running is refused with false and
        // changes nothing.
        if (!state.compareAndSet(STATE_IDLE, STATE_STARTING)) {
            return false
        }

        this.mediaFilePath = mediaFilePath
        this.quality = quality
        this.screenWidth = screenWidth
        this.screenHeight = screenHeight
        this.frameRate = frameRate
        this.bitRate = bitRate
        this.callback.callback = callback
        // Re-arming is required because the flag stays set after the previous recording finished,
        // which would otherwise swallow this one's onFinished.
        this.callback.finishedFlag.set(false)

        val handlerThread = HandlerThread(threadName)
        // The exception handler must be installed before the thread starts so that crashes in
        // capture code are turned into release plus a 12108 failure.
        installExceptionHandler(handlerThread)
        handlerThread.start()
        val looper = handlerThread.looper
        handler = RecorderHandler(this, looper)
        handler?.sendEmptyMessage(MSG_START)
        return true
    }

    private fun prepareEncoder() {
        // An existing, unreleased session and encoder are reused, so settings changed since they
        // were built have no effect.
        if (encoderSession == null || encoderSession?.isReleased == true) {
            encoderSession = VideoTrackSelector(mediaFilePath)
            val encodeQuality = when(quality) {
                VideoQuality.R_360P -> Quality.Low
                VideoQuality.R_540P -> Quality.Middle
                VideoQuality.R_720P -> Quality.High
                else -> Quality.Middle
            }
            // The output size comes from the encoder quality and the screen size, not directly
            // from the requested VideoQuality.
            val idealSize = encodeQuality.getIdealSize(screenWidth, screenHeight)
            // A positive bitRate overrides the quality's own bitrate; 0, the API default, keeps
            // it.
            if (bitRate > 0) {
                encodeQuality.customBitRate = bitRate
            }
            videoWidth = idealSize.x
            videoHeight = idealSize.y
            this.encoderQuality = encodeQuality

            encoder = VideoAsyncEncoder.create(encoderSession!!,
                encoderQuality,
                videoWidth,
                videoHeight,
                frameRate)
            encoder?.setListener(this)
        }
    }

    private fun startCapture() {
        // stop may already have moved STARTING to STOPPED before this message runs, in which case
        // the else branch releases with 12104.
        if (state.get() == STATE_STARTING) {
            try {
                prepareEncoder()
            } catch (e: Throwable) {
                // Release runs before the failure is reported, so the recorder is back to idle
                // when the caller hears of it.
                release(12107)
                callback.fail(12107,
                    "create video encoder error:" + e.message)
                return
            }

            this.displayCallback = object : VirtualDisplay.Callback() {
                override fun onPaused() {
                    ShowMakerLog.logDebugTagged(TAG, "virtual display paused")
                }

                override fun onResumed() {
                    ShowMakerLog.logDebugTagged(TAG, "virtual display resumed")
                }

                override fun onStopped() {
                    ShowMakerLog.logDebugTagged(TAG, "virtual display stopped")
                    // A display stop after recording has ended through stop does not count as a
                    // failure, because the state is then no longer RECORDING.
                    if (state.get() == STATE_RECORDING) {
                        release(12112)
                        callback.fail(
                            12112,
                            "virtual display stopped when recording")
                    }
                }
            }
            // The display has the encoder's video size and density 1, draws into the encoder's
            // input surface, and delivers its callbacks on the main looper rather than the
            // recorder thread.
            virtualDisplay = mediaProjection!!.createVirtualDisplay(
                DISPLAY_NAME, videoWidth, videoHeight,
                1, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, encoder!!.inputSurface,
                displayCallback, Handler(Looper.getMainLooper())
            )

            ShowMakerLog.logDebugTagged(TAG, "screen recording display id = " +
                    ("" + virtualDisplay?.display?.displayId))

            encoder?.start()
            // RECORDING is set only after the encoder starts, so isRecording and stop see a fully
            // built pipeline.
            state.set(STATE_RECORDING)
        } else {
            release(12104)
            callback.fail(12104, "not request start state")
        }
    }

    override fun stop() {
        // From RECORDING, stop hands the end-of-stream work to the handler thread. From STARTING,
        // it fails at once with 12008; the 12104 that startCapture then reports is dropped by the
        // wrapper's one-shot flag.
        if (state.compareAndSet(STATE_RECORDING, STATE_STOPPED)) {
            handler?.sendEmptyMessage(MSG_STOP)
        } else if (state.compareAndSet(STATE_STARTING, STATE_STOPPED)) {
            release(12008)
            callback.fail(12008, "stopped before the first frame")
        }
    }

    /**
     * End of stream only asks the encoder to finish; the result arrives later as event 1 in
     * onEvent.
     */
    private fun stopCapture() {
        state.set(STATE_STOPPED)
        encoder?.signalEndOfStream()
        virtualDisplay?.release()
    }

    override fun isRecording(): Boolean {
        return state.get() == STATE_RECORDING
    }

    /**
     * Track timestamps are in microseconds, so the span is divided by 1000 to give milliseconds;
     * before the first frame, or with no positive span, the result is 0.
     */
    override fun getDuration(): Long {
        if (timestampStats != null) {
            val cur = timestampStats!!.lastPtsUs - timestampStats!!.firstPtsUs
            if (cur > 0) {
                return cur / 1000L
            }
        }
        return 0L
    }

    override fun getTimestamps(): Map<String, Any>? {
        val ts = timestampStats
        if (ts != null) {
            val map = LinkedHashMap<String, Any>()
            map["first_timestamp_us"] = ts.firstPtsUs
            map["last_timestamp_us"] = ts.lastPtsUs
            return map
        }
        return null
    }

    /**
     * Synchronized because it can run from the handler thread, the main-looper display callback,
     * the encoder listener and the exception handler. Quitting the looper ends the handler thread,
     * and setting IDLE allows a new start.
     */
    private fun release(code: Int) {
        synchronized(this) {
            ShowMakerLog.logDebug("release screen recorder: $code")
            if (encoder != null) {
                if (encoder!!.inputSurface != null) {
                    encoder!!.signalEndOfStream()
                }
            }
            encoder = null
            encoderSession?.stop()
            encoderSession = null

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (virtualDisplay != null) virtualDisplay!!.release()
                virtualDisplay = null
            }

            handler?.looper?.quit()
            handler = null

            state.set(STATE_IDLE)
        }
    }

    private fun installExceptionHandler(thread: Thread) {
        thread.uncaughtExceptionHandler = object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(thread: Thread, ex: Throwable) {
                ex.printStackTrace()
                ShowMakerLog.logErrorTagged(TAG, "Thread ${thread.name} exception ", ex)
                release(12108)
                callback.fail(12108,
                    "error: " + ShowMakerLog.stackTraceOf(ex))
            }
        }
    }

    /**
     * Event 0 marks the first encoded frame: timestamps start to be tracked from the session's
     * video track, and the caller is notified through onError with code 1 and no message.
     */
    override fun onEvent(what: Int, obj: Any?) {
        when(what) {
            // 收到编码后的第一帧
            0 -> {
                ShowMakerLog.logDebugTagged(TAG, "receive encoding first frame event")
                timestampStats = encoderSession?.videoTrack
                callback.onError(1, null)
            }

            // 编码结束，obj 为文件路径
            1 -> {
                ShowMakerLog.logDebugTagged(TAG, "encoding end, path: $obj")
                // Resources are released before success is reported, so a new start is already
                // allowed when onFinished fires.
                release(0)
                callback.onFinished(true, obj as String, 0, "success")
            }
        }
    }

    override fun onError(code: Int, errMsg: String?) {
        ShowMakerLog.logDebugTagged(TAG, "encoder encoding error: $code, $errMsg")
        release(code)
        callback.fail(code, errMsg)
    }

    /**
     * Forwards to the caller's callback and lets onFinished through at most once per recording,
     * whether from success, stop or any error path.
     */
    internal class RecorderCallbackWrapper: ScreenRecorderApi.RecorderCallback {
        var callback: ScreenRecorderApi.RecorderCallback? = null
        val finishedFlag: AtomicBoolean = AtomicBoolean(false)
        override fun onError(errCode: Int, errMsg: String?) {
            callback?.onError(errCode, errMsg)
        }

        override fun onFinished(
            isSuccess: Boolean,
            filePath: String?,
            errCode: Int,
            errMsg: String?
        ) {
            if (finishedFlag.compareAndSet(false, true)) {
                callback?.onFinished(isSuccess, filePath, errCode, errMsg)
            }
        }

        fun fail(errCode: Int, errMsg: String?) {
            this.onFinished(false, null, errCode, errMsg)
        }
    }

    /**
     * Runs on the recorder's own thread and turns the posted start and stop messages into
     * startCapture and stopCapture calls.
     */
    private class RecorderHandler(val recorder: ScreenRecorder,
                                  looper: Looper
    ): Handler(looper) {
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                MSG_START -> {
                    ShowMakerLog.logDebugTagged(TAG, "HANDLER_MSG_START")
                    recorder.startCapture()
                }

                MSG_STOP -> {
                    ShowMakerLog.logDebugTagged(TAG, "HANDLER_MSG_STOP")
                    recorder.stopCapture()
                }
            }
        }
    }

    internal companion object {
        /**
         * Ordered values 0 to 3 for the state machine and 1 to 2 for handler messages.
         */
        private const val STATE_IDLE = 0
        private const val STATE_STOPPED = STATE_IDLE + 1
        private const val STATE_STARTING = STATE_STOPPED + 1
        private const val STATE_RECORDING = STATE_STARTING + 1

        private const val MSG_START = 1
        private const val MSG_STOP = MSG_START + 1

        private const val DISPLAY_NAME = "showmaker_screen_recording"
        private val TAG = ShowMakerLog.withTag("ScreenRecorder")
        const val threadName = "screen-encoder"
    }
}
