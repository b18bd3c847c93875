/*
 * Writes encoded video and audio samples into one MPEG-4 file through Android's MediaMuxer, and
 * reports progress and completion to the engine's event handler. Callers run init, add each
 * expected track, then call startIfReady, which starts the muxer once both tracks count as added
 * and wakes threads blocked in waitStarted. Samples written before the start are dropped. The file
 * ends either through stopVideoTrack, which shuts down at once and reports success or the stop
 * error, or through stopAudioTrack, which releases only when both tracks count as stopped;
 * shutdownDone keeps stop and release to one run.
 */
package com.bytedance.game.geditor.muxer

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import com.bytedance.game.geditor.MediaEditorEngine
import com.bytedance.game.geditor.api.ProcessorErrorCode
import com.bytedance.game.geditor.config.GMediaEditorConfig
import com.bytedance.game.geditor.util.EditorLog
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean

/**
 * mEventHandler receives progress, success and error messages; durationUs is the expected output
 * length that progress is measured against.
 */
class GMediaMuxer(private val mEventHandler: MediaEditorEngine.EventHandler, private val durationUs: Long) : Muxer {

    override var outputPath: String = ""
        private set

    private lateinit var mMuxer: MediaMuxer

    /**
     * Indexes returned by MediaMuxer.addTrack; -1 means this instance has not added that track.
     */
    private var videoTrackIndex = -1
    private var audioTrackIndex = -1

    /**
     * These flags are volatile, so a value set on one thread, such as in the unsynchronized
     * add-track calls, is seen by startIfReady and releaseIfDone on another.
     */
    @Volatile
    private var videoTrackAdded = false

    @Volatile
    private var audioTrackAdded = false

    @Volatile
    private var videoStopped = false

    @Volatile
    private var audioStopped = false

    /**
     * Set by whichever of shutdown or releaseIfDone runs first; both check it.
     */
    @Volatile
    private var shutdownDone = false
    /**
     * Holds a failure from MediaMuxer.stop in shutdown; stopVideoTrack reports it in place of
     * success.
     */
    private var stopError: Throwable? = null
    private var lastProgressPts = 0L
    /**
     * Example: durationUs 10_000_000 gives 500_000, one report per half second of video pts.
     * Integer division makes it 0 when durationUs is below 20.
     */
    private val progressIntervalUs: Long = durationUs / 20

    /**
     * Atomic because isStarted and waitStarted read it without holding the instance monitor.
     */
    private val started = AtomicBoolean(false)
    /**
     * A fair semaphore that starts with no permits; only startIfReady adds any.
     */
    private val startSemaphore = Semaphore(0, true)
    private val lock = Object()

    @Throws(IOException::class)
    override fun init(outputPath: String, hasAudio: Boolean, hasVideo: Boolean) {
        EditorLog.debug("GMediaMuxer call init outputPath: $outputPath, hasAudio: $hasAudio, hasVideo: $hasVideo")
        // A missing track is marked added and stopped, so startIfReady and releaseIfDone do not
        // wait for it.
        if (!hasAudio) {
            audioTrackAdded = true
            audioStopped = true
        }
        if (!hasVideo) {
            videoTrackAdded = true
            videoStopped = true
        }

        this.outputPath = outputPath
        // Any existing file at the path is deleted and an empty one created before MediaMuxer
        // opens it; a failed create throws.
        val file = File(this.outputPath)
        if (file.exists()) {
            file.delete()
        }
        if (!file.createNewFile()) {
            throw RuntimeException("The output file can not be create!")
        }

        // Every other method uses mMuxer, so init must run first or the lateinit access throws.
        mMuxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    }

    /**
     * Registers the video format once. A second call, or a call after init marked video absent,
     * returns -1 without touching the muxer. MediaMuxer accepts tracks only before start.
     */
    override fun addVideoTrack(format: MediaFormat): Int {
        EditorLog.debug("GMediaMuxer addVideoTrack() called with: format = $format")
        return if (!videoTrackAdded) {
            videoTrackAdded = true
            videoTrackIndex = mMuxer.addTrack(format)
            videoTrackIndex
        } else {
            -1
        }
    }

    /**
     * Same rule as addVideoTrack, for the audio format.
     */
    override fun addAudioTrack(format: MediaFormat): Int {
        EditorLog.debug("GMediaMuxer addAudioTrack() called with: format = $format")
        return if (!audioTrackAdded) {
            audioTrackIndex = mMuxer.addTrack(format)
            audioTrackAdded = true
            audioTrackIndex
        } else {
            -1
        }
    }

    /**
     * Returns false until both tracks count as added. Example: with hasAudio false, init marks
     * audio added, so the first call after addVideoTrack starts the muxer. Later calls return true
     * without starting again.
     */
    @Synchronized
    override fun startIfReady(): Boolean {
        EditorLog.debug("GMediaMuxer startIfReady() called with: mAudioIsReady: $audioTrackAdded, mVideoIsReady: $videoTrackAdded")
        if (audioTrackAdded && videoTrackAdded) {
            if (started.get()) {
                // already started
                return true
            }
            mMuxer.start()
            started.set(true)
            // Releases the two permits that a blocked waitStarted acquires in one call.
            startSemaphore.release(2)
            return true
        }
        return false
    }

    @Throws(InterruptedException::class)
    override fun waitStarted() {
        EditorLog.debug("GMediaMuxer waitStarted() called with: isStarted: ${started.get()}")
        // This uses its own lock rather than the instance monitor, so startIfReady can still run
        // while a waiter blocks.
        synchronized(lock) {
            if (!started.get()) {
                startSemaphore.acquire(2)
            }
        }
    }

    /**
     * Samples arriving before start or after shutdown are dropped. Only video writes call
     * reportProgress, so an audio-only output sends no MSG_PROGRESS.
     */
    @Synchronized
    override fun writeVideoData(encodedData: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        if (started.get()) {
            if (GMediaEditorConfig.FRAME_DEBUG)
                EditorLog.debug("GMediaMuxer writeVideoData() called with: BufferInfo(pts = ${bufferInfo.presentationTimeUs}, size = ${bufferInfo.size}, offset = ${bufferInfo.offset}, flag = ${bufferInfo.flags})")
            mMuxer.writeSampleData(videoTrackIndex, encodedData, bufferInfo)
            reportProgress(bufferInfo.presentationTimeUs)
        }
    }

    /**
     * Same start check as writeVideoData, without progress.
     */
    @Synchronized
    override fun writeAudioData(encodedData: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        if (started.get()) {
            if (GMediaEditorConfig.FRAME_DEBUG)
                EditorLog.debug("GMediaMuxer writeAudioData() called with: BufferInfo(pts = ${bufferInfo.presentationTimeUs}, size = ${bufferInfo.size}, offset = ${bufferInfo.offset}, flag = ${bufferInfo.flags})")
            mMuxer.writeSampleData(audioTrackIndex, encodedData, bufferInfo)
        }
    }

    @Synchronized
    override fun stopVideoTrack(silent: Boolean) {
        EditorLog.debug("GMediaMuxer stopVideoTrack() called with: mVideoIsStop = $videoStopped")
        shutdown()
        if (!silent) {
            val error = stopError
            if (error == null) {
                mEventHandler.sendMessage(MediaEditorEngine.MSG_VIDEO_SUCCESS)
            } else {
                mEventHandler.sendError(ProcessorErrorCode.ERROR_MEDIA_MUXER, EditorLog.stackTraceToString(error))
            }
        }
    }

    @Synchronized
    override fun stopAudioTrack() {
        EditorLog.debug("GMediaMuxer stopAudioTrack() called with: mAudioIsStop = $audioStopped")
        if (!audioStopped) {
            audioStopped = true
            releaseIfDone()
        }
    }

    override fun isStarted() = started.get()

    @Synchronized
    override fun shutdown() {
        EditorLog.error("GMediaMuxer shutdown() called")
        // Runs stop and release only once. The two try blocks are separate, so release is still
        // attempted if stop throws; a failed stop is kept for stopVideoTrack to report.
        if (!shutdownDone) {
            shutdownDone = true
            // started is cleared first, so later writes are dropped instead of reaching a stopped
            // muxer.
            started.set(false)
            try {
                mMuxer.stop()
            } catch (e: Throwable) {
                e.printStackTrace()
                stopError = e
            }

            try {
                mMuxer.release()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Also requires started, so a muxer that never started is neither stopped nor released here.
     */
    @Synchronized
    private fun releaseIfDone() {
        // MSG_VIDEO_SUCCESS is sent only if both stop and release return normally; else an error.
        if (videoStopped && audioStopped && !shutdownDone && started.get()) {
            shutdownDone = true
            started.set(false)
            try {
                // The inner finally runs release even if stop throws; the stop error then reaches
                // the outer catch and is reported.
                try {
                    mMuxer.stop()
                } finally {
                    mMuxer.release()
                }
                EditorLog.debug("GMediaMuxer release() end")
                mEventHandler.sendMessage(MediaEditorEngine.MSG_VIDEO_SUCCESS)
            } catch (e: Throwable) {
                e.printStackTrace()
                mEventHandler.sendError(ProcessorErrorCode.ERROR_MEDIA_MUXER, EditorLog.stackTraceToString(e))
            }
        }
    }

    private fun reportProgress(timeUs: Long) {
        // Example: interval 500_000 and last report at 0. A pts of 400_000 is skipped, while
        // 520_000 sends 0.052 and becomes the new mark. With durationUs 0 a positive pts divides
        // to infinity, which the clamp turns into 0.99.
        if (timeUs - lastProgressPts > progressIntervalUs) {
            var progress = timeUs * 1F / durationUs
            // Progress stays below 1, and MSG_VIDEO_SUCCESS reports completion.
            if (progress >= 1F) {
                progress = 0.99F
            }
            mEventHandler.sendMessage(MediaEditorEngine.MSG_PROGRESS, progress)
            lastProgressPts = timeUs
        }
    }

    companion object {
        private const val TAG = "GMediaMuxer"
    }
}
