/*
 * Runs an asynchronous MediaCodec audio decoder on its own HandlerThread. It pulls compressed
 * samples from a MediaStream and hands decoded output buffers to an AudioPreview, tagged with the
 * current track index. configure must run first: it creates the thread, builds and configures the
 * codec there, and blocks until that work ends. start then starts the codec. seek clears pending
 * messages, flushes under the shared lock and posts a task that repositions the stream and
 * restarts the codec; output that lags the seek target by more than DROP_THRESHOLD_US is dropped.
 * Codec errors and decoder-thread crashes both lead to stop and an error report.
 */
package com.bytedance.game.geditor.decoder

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.bytedance.game.geditor.MediaEditorEngine
import com.bytedance.game.geditor.api.ProcessorErrorCode
import com.bytedance.game.geditor.config.GMediaEditorConfig
import com.bytedance.game.geditor.model.MediaStream
import com.bytedance.game.geditor.model.ProcessorException
import com.bytedance.game.geditor.model.RawMediaData
import com.bytedance.game.geditor.preview.AudioPreview
import com.bytedance.game.geditor.util.EditorLog
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean

class AudioDecoder(
        @Volatile
        private var trackIndex: Int,
        private val extraContext: MediaStream,
        private val audioPreview: AudioPreview,
        private val eventReporter: MediaEditorEngine.EventHandler
) : DecoderControl {

    private var codec: MediaCodec? = null
    private var handler: Handler? = null
    private var decoderThread: HandlerThread? = null
    @Volatile
    private var started = false
    @Volatile
    private var seekPending = false
    @Volatile
    private var seekPts = 0L
    @Volatile
    private var flushing = false
    @Volatile
    private var endOfStreamSent = false
    @Volatile
    private var error :Throwable? = null
    @Volatile
    private var decoderThreadFailed = false
    /**
     * One RawMediaData is reused for every input buffer; its buffer field is pointed at the
     * codec's buffer before each writeSample.
     */
    private val packet = RawMediaData()

    /**
     * Makes stop run its body only once; the input and output callbacks also check it and return
     * after shutdown.
     */
    private var shutdownFlag = AtomicBoolean(false)
    /**
     * Held by both buffer callbacks and by the flush in seek, so flushing never happens while a
     * callback is using a buffer index.
     */
    private var lock = java.lang.Object()

    override fun stop() {
        EditorLog.debug("AudioDecoder shutdown() called")
        // getAndSet returns the previous value, so only the first caller proceeds; later calls,
        // including those from onError after an earlier stop, return here.
        if (shutdownFlag.getAndSet(true)) {
            return
        }

        // If the decoder thread has died or is dying from an uncaught exception, a posted release
        // would never run, so release happens on the caller's thread.
        if (decoderThread != null && (decoderThreadFailed || !decoderThread!!.isAlive)) {
            release()
        } else {
            handler?.post(object : Runnable {
                override fun run() {
                    release()
                }
            })
        }
    }

    /**
     * stop and release are each wrapped separately, so a failure in stop still lets release run.
     * The thread is then quit and the stream released.
     */
    private fun release() {
        try {
            codec?.stop()
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        try {
            codec?.release()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        codec = null
        decoderThread?.quit()
        decoderThread = null
        extraContext.release()
    }

    override fun configure(inputMediaFormat: MediaFormat, outputSurface: Surface?) {
        EditorLog.debug("AudioDecoder init() called with: inputMediaFormat = $inputMediaFormat, outputSurface = $outputSurface, begin")
        // Starts with zero permits. Either the setup task or the uncaught-exception handler
        // releases it, so the caller is not left blocked if the thread dies.
        val semaphore = Semaphore(0)
        decoderThread = HandlerThread("Decoder-Thread")
        decoderThread?.uncaughtExceptionHandler = object : Thread.UncaughtExceptionHandler{
            override fun uncaughtException(thread: Thread, ex: Throwable) {
                ex.printStackTrace()
                EditorLog.debug("AudioDecoder UncaughtExceptionHandler: ${EditorLog.stackTraceToString(ex)}", ex)
                decoderThreadFailed = true
                onError(EditorLog.stackTraceToString(ex))
                semaphore.release()
            }
        }
        decoderThread!!.start()
        handler = Handler(decoderThread!!.looper)
        handler?.post(object : Runnable {
            override fun run() {
                try {
                    codec = createCodec(inputMediaFormat)
                    // setCallback must come before configure to put MediaCodec into asynchronous
                    // mode.
                    codec?.setCallback(callback)
                    codec?.configure(inputMediaFormat, outputSurface, null, 0)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // Stored rather than thrown so that the exception surfaces on the caller's
                    // thread, after acquire returns.
                    error = ProcessorException(ProcessorErrorCode.ERROR_CREATE_AUDIO_DECODER, "mediaFormat: $inputMediaFormat, crash: ${EditorLog.stackTraceToString(e)}")
                }
                semaphore.release()
            }
        })
        semaphore.acquire()
        error?.let { throw it }
        EditorLog.debug("AudioDecoder init() called with: inputMediaFormat = $inputMediaFormat, outputSurface = $outputSurface, end")
    }

    private var callback = object : MediaCodec.Callback() {

        override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
            if (GMediaEditorConfig.FRAME_DEBUG) {
                EditorLog.debug("AudioDecoder onInputBufferAvailable, index = $index")
            }
            synchronized(lock) {
                if (shutdownFlag.get()) return
                // After a flush the old buffer indices are no longer valid, so callbacks arriving
                // before the seek task clears the flag are ignored.
                if (flushing) return
                val buffer = codec.getInputBuffer(index) ?: return
                buffer.clear()
                packet.buffer = buffer
                val result = extraContext.writeSample(packet)
                if (result) {
                    if (GMediaEditorConfig.FRAME_DEBUG) {
                        EditorLog.debug("AudioDecoder onInputBufferAvailable readPacket : $packet")
                    }
                    codec.queueInputBuffer(index, packet.bufferInfo.offset, packet.bufferInfo.size, packet.bufferInfo.presentationTimeUs, packet.bufferInfo.flags)
                } else {
                    // Only one empty END_OF_STREAM buffer is queued per stream position; seek
                    // resets the flag. Once it has been sent, further free input indices are left
                    // unqueued.
                    if (!endOfStreamSent) {
                        EditorLog.debug("AudioDecoder onInputBufferAvailable send BUFFER_FLAG_END_OF_STREAM")
                        endOfStreamSent = true
                        codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    }
                }
            }
        }

        override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
            synchronized(lock) {
                if (shutdownFlag.get()) return
                if (flushing) return
                // Any buffer whose flags include END_OF_STREAM takes this path, which skips the
                // drop check.
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    // The end-of-stream buffer reaches the preview even inside the drop window, so
                    // the end of the stream is never swallowed.
                    audioPreview.pushFrame(codec, index, info, trackIndex)
                    return
                }
                // A seekPts of 0 disables dropping. With seekPts 1,000,000 µs, a frame at 985,000
                // lags by 15,000 and is released unrendered, while one at 990,000 lags by 10,000
                // and is pushed; frames at or past the target give a negative lag and are kept.
                if (seekPts > 0) {
                    if (seekPts - info.presentationTimeUs > DROP_THRESHOLD_US) {
                        EditorLog.debug("AudioDecoder frame drop, pts( ${info.presentationTimeUs} ), mSeekPTS( $seekPts )")
                        codec.releaseOutputBuffer(index, false)
                        return
                    }
                }
                if (seekPending) {
                    seekPending = false
                    EditorLog.info("AudioDecoder callback onOutputBufferAvailable seek success, info.pts = ${info.presentationTimeUs}, mSeekPTS = $seekPts")
                }
                audioPreview.pushFrame(codec, index, info, trackIndex)
                if (GMediaEditorConfig.FRAME_DEBUG) {
                    EditorLog.debug("AudioDecoder onOutputBufferAvailable end index = $index , pts = ${info.presentationTimeUs}")
                }
            }
        }

        override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
            EditorLog.error("AudioDecoder MediaCodec.onError: ${EditorLog.stackTraceToString(e)}", e)
            this@AudioDecoder.onError(EditorLog.stackTraceToString(e))
        }

        override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
            EditorLog.info("AudioDecoder MediaCodec.onOutputFormatChanged: $format")
        }
    }

    /**
     * Returns without waiting for the posted seek task; decoding resumes only once that task has
     * run on the decoder thread.
     */
    fun seek(pts :Long, trackIndex: Int) {
        EditorLog.info("AudioDecoder call seek, pts = $pts begin")
        val semaphore = Semaphore(0)
        // Drops queued messages, then waits for a marker message so that any task already running
        // has finished. If post fails, for example on a quit looper, it does not wait.
        handler?.removeCallbacksAndMessages(null)
        // ensure all message consume
        if (handler?.post(Runnable { semaphore.release() }) == true) {
            semaphore.acquire()
        }

        synchronized(lock) {
            // Flush and flag are set together under the lock, so a callback sees both or neither.
            codec?.flush()
            flushing = true
        }
        handler?.post(object : Runnable {
            override fun run() {
                EditorLog.info("AudioDecoder internal execute seek begin, pts = $pts")
                extraContext.seekTo(pts)
                seekPts = pts
                endOfStreamSent = false
                flushing = false
                this@AudioDecoder.trackIndex = trackIndex
                // In asynchronous mode a flushed codec must be started again before it delivers
                // more callbacks.
                codec?.start()
                EditorLog.info("AudioDecoder internal execute seek end, pts = $pts")
            }
        })
        EditorLog.info("AudioDecoder call seek, pts = $pts end")
    }

    /**
     * stop does nothing when shutdown has already begun, but the error is still reported on every
     * call.
     */
    private fun onError(errorMsg : String) {
        EditorLog.debug("AudioDecoder onError(), errorMsg: $errorMsg")
        stop()
        eventReporter.sendError(ProcessorErrorCode.ERROR_AUDIO_DECODER, errorMsg)
    }

    override fun start() {
        EditorLog.debug("AudioDecoder start() called")
        // Repeated calls do nothing. The restart after a seek calls codec.start directly and does
        // not touch this flag.
        if (started) return
        started = true
        codec?.start()
    }

    /**
     * The frame-rate key is cleared while the decoder is created and then restored, so the format
     * later passed to configure keeps its original value. A missing MIME key throws here, and
     * configure turns that into a ProcessorException.
     */
    private fun createCodec(format: MediaFormat): MediaCodec {
        var frameRate: Int? = null
        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE)
            format.setString(MediaFormat.KEY_FRAME_RATE, null)
        }
        val decodeCodec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        if (frameRate != null) {
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
        }
        EditorLog.info("use decodeCodec name:${decodeCodec.name}")
        return decodeCodec
    }

    companion object {
        private const val TAG = "AudioDecoder"
        /**
         * Tolerance in microseconds for the drop check; a decoded frame is kept when it is at most
         * 11,000 µs before the seek target.
         */
        private const val DROP_THRESHOLD_US = 11000L
    }
}
