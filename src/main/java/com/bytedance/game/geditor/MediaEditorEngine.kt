/*
 * Runs one edit job on its own handler thread, producing either a video or a picture from an
 * EditorModel. process() validates the timeline, then starts an audio mix and a video encode into
 * temporary files. The stages report back through EventHandler, which delivers each message to an
 * on* method on the editor thread. The video is finished only after both the video-success and the
 * audio-mix messages have arrived; then the audio is muxed in and success is dispatched. Errors
 * and cancel go through release(), which stops the render engine, encoder and muxer once, quits
 * the thread and deletes the temp files.
 */
package com.bytedance.game.geditor

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.bytedance.game.geditor.api.ProcessorErrorCode
import com.bytedance.game.geditor.encoder.EncoderController
import com.bytedance.game.geditor.ffmpeg.AudioEditorEngine
import com.bytedance.game.geditor.model.CallbackDispatcher
import com.bytedance.game.geditor.model.Encodable
import com.bytedance.game.geditor.model.MediaInfoCache
import com.bytedance.game.geditor.model.PictureEncodeContext
import com.bytedance.game.geditor.model.ProcessorException
import com.bytedance.game.geditor.muxer.GMediaMuxer
import com.bytedance.game.geditor.render.PictureRenderEngine
import com.bytedance.game.geditor.render.RenderEngine
import com.bytedance.game.geditor.render.VideoRenderEngine
import com.bytedance.game.geditor.util.EditorCacheDir
import com.bytedance.game.geditor.util.EditorLog
import java.util.ArrayList

open class MediaEditorEngine {

    private val mEditorModel: EditorModel

    /**
     * Both flags are set only on the editor thread by their success handlers, so the two results
     * can arrive in either order.
     */
    private var isVideoComplete = false
    private var isAudioComplete = false
    /**
     * Comes from the configurer's totalDuration; the muxer gets it unchanged and the audio engine
     * gets it divided by 1000.
     */
    protected var durationMs: Long = 0L

    /**
     * Makes release() run only once, so an error or cancel arriving after an earlier release does
     * nothing.
     */
    protected var finished = false

    /**
     * Set by setupVideoEncode or setupPictureRender; release() checks isInitialized because an
     * error can arrive before either has run.
     */
    protected lateinit var mEGLRenderEngine: RenderEngine
    protected var currentProcessor: VideoTimelineConfigurer? = null
    protected val sViewModel = MediaInfoCache()
    private lateinit var mGMediaMuxer: GMediaMuxer
    protected lateinit var mEncoderEngine: EncoderController
    protected lateinit var mAudioEditorEngine: AudioEditorEngine

    protected lateinit var mEventHandler: EventHandler
    protected var videoTempPath = ""
    protected var audioTempPath = ""
    /**
     * Only process() fills this list; EventHandler.release deletes each path, so the temp files
     * are removed after success, error and cancel alike.
     */
    protected val tempFiles: MutableList<String> = mutableListOf()

    protected var progressTracker: CallbackDispatcher =
        CallbackDispatcher()

    constructor(mEditorModel: EditorModel) {
        this.mEditorModel = mEditorModel
    }

    /**
     * Does nothing before process() or processPicture() has created the handler. Otherwise the
     * cancel is handled in order on the editor thread.
     */
    fun cancel() {
        if (::mEventHandler.isInitialized) {
            mEventHandler.sendMessage(MSG_CANCEL)
        }
    }

    protected open fun onVideoSuccess(msg: Message) {
        EditorLog.info("Video Process Success!")
        isVideoComplete = true
        mixAudioAndVideo()
    }

    /**
     * The picture path has no audio stage, so this is the final step; it releases the handler
     * directly rather than calling release(), so no stop calls run here.
     */
    protected open fun onPictureSuccess(msg: Message) {
        EditorLog.info("Picture Process Success!")

        progressTracker.dispatchProgress(1.0f)
        progressTracker.dispatchSuccess()
        mEventHandler.release()
    }

    /**
     * The fallback branch builds an exception from arg1 and the object's text; messages from
     * EventHandler.sendError always carry a ProcessorException and take the first branch.
     */
    protected open fun onError(msg: Message) {
        EditorLog.info("Process Error: $msg")

        val e = if (msg.obj is ProcessorException) {
            msg.obj as ProcessorException
        } else {
            ProcessorException(msg.arg1, msg.obj.toString())
        }

        progressTracker.dispatchError(e)
        release()
    }

    /**
     * The message object must be a Float, or the cast throws on the editor thread.
     */
    protected open fun onProgress(msg: Message) {
        EditorLog.info("Update Progress: ${msg.obj}")

        progressTracker.dispatchProgress(msg.obj as Float)
    }

    /**
     * A cancel reaches the callback as an error with the CANCEL code, then everything is released.
     */
    protected open fun onCancel(msg: Message) {
        EditorLog.info("Call Cancel: ${msg.obj}")

        progressTracker.dispatchError(ProcessorException(ProcessorErrorCode.CANCEL))
        release()
    }

    protected open fun onAudioMixSuccess(msg: Message) {
        EditorLog.info("FFmpeg audio mix success: ${msg.obj}")

        isAudioComplete = true
        mixAudioAndVideo()
    }

    /**
     * The final step of the video path: the output file is complete, so full progress and success
     * are reported before the handler is released.
     */
    protected open fun onAudioMuxSuccess(msg: Message) {
        EditorLog.info("FFmpeg audio mux success: ${msg.obj}")

        progressTracker.dispatchProgress(1.0f)
        progressTracker.dispatchSuccess()
        mEventHandler.release()
    }

    /**
     * Callbacks go through the main looper, while all work after the thread starts runs inside the
     * posted block on the editor thread.
     */
    fun process() {
        progressTracker.callback = mEditorModel.errorCallback
        progressTracker.mainHandler = Handler(Looper.getMainLooper())
        // Both temp names share one nanoTime stamp, e.g. 123_temp_video.mp4 and
        // 123_temp_audio.aac, which keeps the pair together and apart from other jobs.
        val stamp = System.nanoTime()
        videoTempPath = EditorCacheDir.createFile("${stamp}_temp_video.mp4").absolutePath
        audioTempPath = EditorCacheDir.createFile("${stamp}_temp_audio.aac").absolutePath
        tempFiles.add(audioTempPath)
        tempFiles.add(videoTempPath)

        val thread = HandlerThread("editor-thread")
        thread.start()
        mEventHandler = EventHandler(thread, this)
        mEventHandler.post {
            // An empty video list is reported as an error, and the job ends through onError.
            if (mEditorModel.videoClips.isEmpty()) {
                mEventHandler.sendError(
                        ProcessorErrorCode.ERROR_OTHER,
                        "process() called, but mVideoClipList.isEmpty() !"
                )
                return@post
            }
            currentProcessor = VideoTimelineConfigurer(mEventHandler, mEditorModel, sViewModel)
            try {
                val isValid = currentProcessor!!.validateAll()
                // A false result ends the block here without starting audio or video and without
                // sending anything from this method.
                if (!isValid) {
                    return@post
                }
                durationMs = currentProcessor!!.totalDuration
            } catch (e: Throwable) {
                e.printStackTrace()
                mEventHandler.sendError(
                        ProcessorErrorCode.ERROR_CONFIG,
                        "error: " + EditorLog.stackTraceToString(e)
                )
                return@post
            }

            // Integer division truncates, e.g. a durationMs of 12500 reaches the audio engine as
            // 12.
            mAudioEditorEngine = AudioEditorEngine(mEditorModel.audioClips, durationMs / 1000, mEventHandler)
            mAudioEditorEngine.mixAudio(audioTempPath)

            setupVideoEncode()
        }
    }

    /**
     * Works like process() but creates no temp files, validates only stickers and the encode
     * setting, and renders a single picture to outputPath.
     */
    fun processPicture() {
        progressTracker.callback = mEditorModel.errorCallback
        progressTracker.mainHandler = Handler(Looper.getMainLooper())
        val thread = HandlerThread("editor-thread")
        thread.start()
        mEventHandler = EventHandler(thread, this)
        mEventHandler.post {
            val configurer = VideoTimelineConfigurer(mEventHandler, mEditorModel, sViewModel)

            try {
                var isValid = configurer.validateStickersAndSetting()
                if (!isValid) {
                    return@post
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                mEventHandler.sendError(
                        ProcessorErrorCode.ERROR_CONFIG,
                        "error: " + EditorLog.stackTraceToString(e)
                )
                return@post
            }
            setupPictureRender()
        }
    }

    private fun setupPictureRender() {
        val encoder: Encodable =
                PictureEncodeContext(
                        encodeSetting = mEditorModel.encodeSetting,
                        picturePath = mEditorModel.outputPath,
                        eventHandler = mEventHandler
                )
        mEGLRenderEngine = PictureRenderEngine(
                encoder, mEventHandler,
                this.mEditorModel.encodeSetting
        )
        // Only sticker layers are composed here; the video list is passed empty.
        mEGLRenderEngine.composeLayers(videoClips = ArrayList(), stickers = this.mEditorModel.imageClips)
        mEGLRenderEngine.stop()
    }

    /**
     * Each part is stopped only if it was created, so this works whether an error came before,
     * during or after setup.
     */
    protected open fun release() {
        if (this.finished)
            return
        this.finished = true

        if (::mEGLRenderEngine.isInitialized) {
            mEGLRenderEngine.stop()
        }
        if (::mEncoderEngine.isInitialized) {
            mEncoderEngine.stop()
        }
        if (::mGMediaMuxer.isInitialized) {
            mGMediaMuxer.shutdown()
        }
        mEventHandler.release()
    }

    /**
     * The order matters: the muxer must be initialised on the temp video path before the encoder
     * controller wraps it. The encoder is started before the render engine, which draws into the
     * encoder's surface.
     */
    private fun setupVideoEncode() {
        mGMediaMuxer = GMediaMuxer(mEventHandler, this.durationMs)
        try {
            mGMediaMuxer.init(videoTempPath, false, true)
        } catch (e: Throwable) {
            e.printStackTrace()
            mEventHandler.sendError(ProcessorErrorCode.ERROR_MEDIA_MUXER, e.message
                    ?: EditorLog.stackTraceToString(e))
            return
        }
        mEncoderEngine = EncoderController(mGMediaMuxer, mEventHandler)

        var encoder: Encodable
        try {
            encoder = mEncoderEngine.encode(this.mEditorModel.encodeSetting)
        } catch (e: Throwable) {
            e.printStackTrace()
            // The encoder rethrows its setup failure here; it ends the job like any other error.
            mEventHandler.sendError(e as? ProcessorException ?: ProcessorException(ProcessorErrorCode.ERROR_CREATE_VIDEO_ENCODER, EditorLog.stackTraceToString(e)))
            return
        }

        mEncoderEngine.start()

        mEGLRenderEngine = VideoRenderEngine(
                encoder, mEventHandler,
                this.mEditorModel.encodeSetting, mEncoderEngine.getSurface()!!
        )
        mEGLRenderEngine.composeLayers(
                videoClips = this.mEditorModel.videoClips,
                stickers = this.mEditorModel.imageClips
        )
        mEGLRenderEngine.start()
    }

    // Muxes audio into the video once both the audio mix and the video encode have finished.
    private fun mixAudioAndVideo() {
        // Whichever success message arrives second starts the mux. Both handlers run on the editor
        // thread, so the two checks cannot interleave.
        if (isAudioComplete && isVideoComplete) {
            mAudioEditorEngine.muxVideo(videoTempPath, mEditorModel.outputPath)
        }
    }

    /**
     * Bound to the editor thread's looper, so handleMessage and the engine's on* methods run on
     * that thread. Every sender is synchronized with release(), so once released no further
     * messages are queued.
     */
    class EventHandler(private val mHandlerThread: HandlerThread, private val editorEngine: MediaEditorEngine) : Handler(mHandlerThread.looper) {

        private var released = false

        var callback: Handler.Callback? = null

        /**
         * Quits the looper and deletes every path in the engine's tempFiles, at most once even
         * when success and error race.
         */
        @Synchronized
        fun release() {
            if (!released) {
                released = true
                mHandlerThread.quit()
                for (path in editorEngine.tempFiles) {
                    EditorCacheDir.deleteFile(path)
                }
            }
        }

        @Synchronized
        fun sendError(code: Int, msg: String = "") {
            if (!released) {
                obtainMessage(ERROR, ProcessorException(code, msg)).sendToTarget()
            }
        }

        @Synchronized
        fun sendError(error: ProcessorException) {
            if (!released) {
                obtainMessage(ERROR, error).sendToTarget()
            }
        }

        @Synchronized
        fun sendMessage(what: Int, obj: Any? = null) {
            if (!released) {
                obtainMessage(what, obj).sendToTarget()
            }
        }

        @Synchronized
        fun sendMessageDelayedIfAlive(what: Int, delayMillis: Long, obj: Any? = null) {
            if (!released) {
                sendMessageDelayed(obtainMessage(what, obj), delayMillis)
            }
        }

        @Synchronized
        fun sendMessageAtTimeIfAlive(what: Int, timestamp: Long, obj: Any? = null) {
            if (!released) {
                sendMessageAtTime(obtainMessage(what, obj), timestamp)
            }
        }

        override fun handleMessage(msg: Message) {
            // An installed callback that returns true consumes the message before the engine sees
            // it.
            if (callback?.handleMessage(msg) == true) {
                return
            }
            // Codes without a branch, such as MSG_INIT, are ignored.
            when (msg.what) {
                ERROR -> editorEngine.onError(msg)
                MSG_VIDEO_SUCCESS -> editorEngine.onVideoSuccess(msg)
                MSG_PROGRESS -> editorEngine.onProgress(msg)
                MSG_CANCEL -> editorEngine.onCancel(msg)
                MSG_AUDIO_MIX_SUCCESS -> editorEngine.onAudioMixSuccess(msg)
                MSG_AUDIO_MUX_SUCCESS -> editorEngine.onAudioMuxSuccess(msg)
                MSG_PICTURE_SUCCESS -> editorEngine.onPictureSuccess(msg)
            }
        }
    }

    companion object {
        /**
         * ERROR is negative so that it cannot clash with the positive message codes.
         */
        const val ERROR = -1
        const val MSG_INIT = 1
        const val MSG_VIDEO_SUCCESS = 2
        const val MSG_PROGRESS = 3
        const val MSG_CANCEL = 4
        const val MSG_AUDIO_MIX_SUCCESS = 5
        const val MSG_AUDIO_MUX_SUCCESS = 6
        const val MSG_PICTURE_SUCCESS = 7
    }
}
