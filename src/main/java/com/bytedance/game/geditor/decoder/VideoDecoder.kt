/*
 * Decodes a video stream with MediaCodec in asynchronous callback mode on its own HandlerThread,
 * pulling samples from a MediaStream and handing decoded frames to a RenderController. Decoded pts
 * are shifted by the stream's start time before they are passed on. configure must run first: it
 * builds the codec on the decoder thread while the caller waits, and start then starts it. The
 * input and output callbacks, advanceTo and stop share flags guarded by lock or marked volatile.
 * advanceTo flushes and reseeks while its caller blocks, and stop, a codec error or a thread crash
 * tears everything down once.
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
import com.bytedance.game.geditor.extractor.RenderController
import com.bytedance.game.geditor.model.FrameSeeker
import com.bytedance.game.geditor.model.MediaStream
import com.bytedance.game.geditor.model.ProcessorException
import com.bytedance.game.geditor.model.RawMediaData
import com.bytedance.game.geditor.util.CodecSelector
import com.bytedance.game.geditor.util.EditorLog
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean

class VideoDecoder(
    private val clipStartUs: Long,
    private val mAVMediaExtraContext: MediaStream,
    private val mEventHandler: MediaEditorEngine.EventHandler,
) : DecoderControl, FrameSeeker {

    /**
     * Codec and extractor are created on the decoder thread inside configure and stay null if
     * setup fails.
     */
    private var codec: MediaCodec? = null
    private var extractor: RenderController? = null
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    @Volatile
    private var seekPending = false

    /**
     * Set under lock right after codec.flush and cleared on the decoder thread just before
     * codec.start, so both callbacks ignore buffers in between.
     */
    @Volatile
    private var flushing = false

    /**
     * 当前seek到的pts
     */
    @Volatile
    private var seekPts: Long = 0
    /**
     * Set once two consecutive input samples both carry pts 0; from then on every decoded frame
     * with pts 0 is dropped.
     */
    private var hasHeadError: Boolean = false

    /**
     * Makes the end-of-stream buffer go in once per seek; advanceTo clears it.
     */
    @Volatile
    private var eosSent = false
    /**
     * Set by the thread's uncaught-exception handler so that stop runs teardown inline instead of
     * posting it.
     */
    @Volatile
    private var decoderThreadFailed = false
    private val clipTrimInUs: Long = this.mAVMediaExtraContext.startTimeUs
    private val shutdownFlag = AtomicBoolean(false)
    private val lock: Any = Any()
    /**
     * Largest gap allowed between seekPts and an earlier frame after a seek; half of the stream's
     * duration.
     */
    private val seekTolerance = mAVMediaExtraContext.durationUs / 2
    /**
     * One RawMediaData reused for every input buffer; it is only filled inside the lock.
     */
    private val packet = RawMediaData()
    /**
     * Starts at -1, so a first sample at pts 0 alone never sets hasHeadError.
     */
    private var lastInputPts: Long = -1
    /**
     * -1 means no frame has been queued since creation or the last seek; otherwise it holds the
     * target pts of the last queued frame.
     */
    private var renderBaseUs = -1L

    private val codecCallback: MediaCodec.Callback = object : MediaCodec.Callback() {
        override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
            // Both checks run under the same lock that advanceTo and stop use, so no input buffer
            // is filled after shutdown or while a flush is pending.
            synchronized(lock) {
                if (shutdownFlag.get()) {
                    return
                }
                if (flushing) return
                // A null buffer leaves this index unqueued.
                val buffer = codec.getInputBuffer(index) ?: return
                buffer.clear()
                packet.buffer = buffer
                packet.index = index
                // writeSample fills packet and returns false once there are no more samples, which
                // sends the code to the end-of-stream branch.
                if (mAVMediaExtraContext.writeSample(packet)) {
                    if (GMediaEditorConfig.FRAME_DEBUG) {
                        EditorLog.debug("GVideoDecoder onInputBufferAvailable readPacket " + packet)
                    }
                    if (lastInputPts == 0L && packet.bufferInfo.presentationTimeUs == 0L) {
                        hasHeadError = true
                    }
                    lastInputPts = packet.bufferInfo.presentationTimeUs
                    codec.queueInputBuffer(
                        index,
                        packet.bufferInfo.offset, packet.bufferInfo.size,
                        packet.bufferInfo.presentationTimeUs, packet.bufferInfo.flags
                    )
                } else {
                    // Only the first input buffer after the stream ends carries the EOS flag;
                    // later indices are left unqueued.
                    if (!eosSent) {
                        eosSent = true
                        EditorLog.info("GVideoDecoder onInputBufferAvailable send BUFFER_FLAG_END_OF_STREAM")
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    }
                }
            }
        }

        override fun onOutputBufferAvailable(
            codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo
        ) {
            synchronized(lock) {
                if (GMediaEditorConfig.FRAME_DEBUG) {
                    EditorLog.debug(
                        "GVideoDecoder onOutputBufferAvailable start mIsShutdown = "
                                + shutdownFlag.get()
                                + ", isFlushing = "
                                + flushing
                                + " index = "
                                + index
                                + " , pts = "
                                + info.presentationTimeUs
                                + ", flag = "
                                + info.flags
                    )
                }
                if (shutdownFlag.get()) return

                if (flushing) return

                // This is a bitwise flag test, so an end-of-stream buffer that also carries
                // other flags still takes the EOS path. The EOS frame keeps the codec's own
                // BufferInfo, with its pts left unadjusted.
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    val frame = extractor!!.obtainFrame()
                    frame.index = index
                    frame.bufferInfo = info
                    extractor!!.queueFrame(frame)
                    return
                }

                //如果是一个pts 为 0的帧，而且流的头部就不对的话，丢弃
                if (info.presentationTimeUs == 0L && hasHeadError) {
                    if (GMediaEditorConfig.FRAME_DEBUG) {
                        EditorLog.info(
                            "GVideoDecoder " + this@VideoDecoder.mAVMediaExtraContext.mimeType + " drop a frame(pts = 0) because hasHeadError, flag = " + info.flags
                        )
                    }
                    codec.releaseOutputBuffer(index, false)
                    return
                }

                // Example: stream start 2_000_000 and decoded pts 2_500_000 give adjustPts
                // 500_000; decoded pts 1_900_000 gives -100_000 and the frame is dropped.
                val adjustPts = info.presentationTimeUs - clipTrimInUs
                if (adjustPts < 0) {
                    if (GMediaEditorConfig.FRAME_DEBUG) {
                        EditorLog.debug(
                            "GVideoDecoder callback onOutputBufferAvailable drop because adjustPts < 0, adjustPts = "
                                    + adjustPts + ", info.pts = " + info.presentationTimeUs + ", mSeekPTS = " + clipTrimInUs
                        )
                    }
                    codec.releaseOutputBuffer(index, false)
                    return
                }
                // A seekPts of 0 turns this check off. With duration 10_000_000 the tolerance is
                // 5_000_000, so after a seek to 6_000_000 a frame at 500_000 (gap 5_500_000) is
                // dropped and one at 1_500_000 is kept.
                if (seekPts > 0) {
                    if (seekPts - adjustPts > seekTolerance) {
                        if (GMediaEditorConfig.FRAME_DEBUG) {
                            EditorLog
                                .debug(
                                    "GVideoDecoder callback onOutputBufferAvailable drop because seek, adjustPts = " + adjustPts + ", info.pts = " + info.presentationTimeUs + ", mSeekPTS = " + seekPts
                                )
                        }
                        codec.releaseOutputBuffer(index, false)
                        return
                    }
                }

                // The first frame that survives the drop checks ends the pending seek; this flag
                // is only read here.
                if (seekPending) {
                    if (GMediaEditorConfig.FRAME_DEBUG) {
                        EditorLog.info(
                            "GVideoDecoder callback onOutputBufferAvailable seek success, adjustPts = "
                                    + adjustPts + ", info.pts = " + info.presentationTimeUs + ", mSeekPTS = " + seekPts
                        )
                    }
                    seekPending = false
                }
                var targetRenderPTS = adjustPts

                // The first frame after creation or a seek is taken as is. Each later one is
                // checked against renderBaseUs + clipStartUs, which then becomes the new base.
                // With clipStartUs 33_000 and a first frame at 0, the targets go 33_000, 66_000
                // and so on, whatever the frames' own pts are.
                if (renderBaseUs != -1L) {
                    targetRenderPTS = renderBaseUs + clipStartUs
                    // 检查当前帧的时间戳是否符合渲染条件
                    if (!extractor!!.isWithinTolerance(targetRenderPTS, adjustPts)) {
                        if (GMediaEditorConfig.FRAME_DEBUG) {
                            EditorLog.debug(
                                "GVideoDecoder callback onOutputBufferAvailable drop because canRender return false, adjustPts = "
                                        + adjustPts + ", targetRenderPTS = " + targetRenderPTS
                            )
                        }
                        codec.releaseOutputBuffer(index, false)
                        return
                    }
                }
                renderBaseUs = targetRenderPTS
                if (GMediaEditorConfig.FRAME_DEBUG) {
                    EditorLog.debug("GVideoDecoder callback onOutputBufferAvailable push mediaData, adjustPts = $adjustPts")
                }
                // The codec buffer is not released here; the frame carries its index and the
                // shifted pts instead.
                val frame = extractor!!.obtainFrame()
                frame.index = index
                frame.bufferInfo.presentationTimeUs = adjustPts
                extractor!!.queueFrame(frame)

                if (GMediaEditorConfig.FRAME_DEBUG) {
                    EditorLog.debug(
                        "GVideoDecoder onOutputBufferAvailable end index = " + index + " , pts = " + info.presentationTimeUs
                    )
                }
            }
        }

        // reportError stops the decoder before the engine is told of the failure.
        override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
            EditorLog.error("GVideoDecoder MediaCodec.onError: " + EditorLog.stackTraceToString(e), e)
            reportError(EditorLog.stackTraceToString(e))
        }

        override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
            EditorLog.debug("GVideoDecoder MediaCodec.onOutputFormatChanged: $format")
        }
    }

    companion object {
        private const val TAG = "GVideoDecoder"
    }

    /**
     * Blocks the caller on a semaphore until the posted setup finishes or the decoder thread dies.
     * A setup failure is wrapped as ERROR_CREATE_VIDEO_DECODER and rethrown on the caller's
     * thread.
     */
    override fun configure(inputMediaFormat: MediaFormat, surface: Surface?) {
        EditorLog.debug(
            ("GVideoDecoder init() begin called with: mClipTrimInUs = " + this.clipTrimInUs
                    + ", inputMediaFormat = " + inputMediaFormat + ", outputSurface = " + surface)
        )
        var t: Throwable? = null
        val latch = Semaphore(0)
        handlerThread = HandlerThread("Decoder-Thread")
        // Releasing the latch here keeps configure from waiting forever when the decoder thread
        // dies.
        handlerThread?.setUncaughtExceptionHandler { thread, e ->
            e.printStackTrace()
            EditorLog.debug("GVideoDecoder UncaughtExceptionHandler: " + EditorLog.stackTraceToString(e), e)
            decoderThreadFailed = true
            reportError(EditorLog.stackTraceToString(e))
            latch.release()
        }
        handlerThread?.start()
        handler = Handler(handlerThread!!.getLooper())
        // The codec is created, given its callback and configured on the decoder thread, before
        // the RenderController is built around it.
        handler!!.post(Runnable {
            try {
                codec = createCodec(inputMediaFormat)
                codec?.setCallback(codecCallback)
                codec?.configure(inputMediaFormat, surface, null, 0)
                extractor = RenderController(codec, clipStartUs)
            } catch (e: Throwable) {
                e.printStackTrace()
                extractor?.cancel()
                t = ProcessorException(
                    ProcessorErrorCode.ERROR_CREATE_VIDEO_DECODER,
                    "mediaFormat: " + inputMediaFormat + ", crash: " + EditorLog.stackTraceToString(e)
                )
            }
            latch.release()
        })
        // Returns only after the posted block or the exception handler releases the permit.
        latch.acquire()
        if (t != null) {
            throw t!!
        }
        EditorLog.debug("GVideoDecoder init() end")
    }

    /**
     * The frame rate is cleared while CodecSelector picks codec names and is put back afterwards,
     * so the caller's format is changed in place and restored.
     */
    private fun createCodec(format: MediaFormat): MediaCodec {
        var frameRate: Int? = null

        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE)
            format.setString(MediaFormat.KEY_FRAME_RATE, null)
        }
        val codec = CodecSelector.createCodec(CodecSelector.getVideoCodecNames(format, false))
        if (frameRate != null) {
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
        }
        EditorLog.info("use decodeCodec name:" + codec.name)
        return codec
    }

    /**
     * Does nothing if configure never produced a codec.
     */
    override fun start() {
        EditorLog.debug("GVideoDecoder start() called")
        if (this.codec != null) {
            this.codec!!.start()
        }
    }

    /**
     * Synchronized with getAndSet, so a second call returns at once; reportError may reach this
     * from a codec callback.
     */
    @Synchronized
    override fun stop() {
        EditorLog.debug("GVideoDecoder shutdown() called")
        if (shutdownFlag.getAndSet(true)) return

        extractor?.cancel()
        // Teardown runs on the decoder thread, so it comes after any callback already queued
        // there; the thread quits last. A thread dying from an uncaught exception never runs a
        // posted task, so then it runs on the caller's thread.
        val teardown = Runnable {
            mAVMediaExtraContext.release()
            try {
                if (codec != null) codec!!.stop()
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            try {
                if (codec != null) codec!!.release()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            codec = null
            handlerThread?.quit()
            handlerThread = null
        }
        // Teardown releases the stream and the codec and then quits the thread.
        if (decoderThreadFailed) teardown.run() else handler?.post(teardown)
    }

    /**
     * Stopping comes first, so the engine is only notified after the decoder is shut down.
     */
    private fun reportError(errorMsg: String) {
        EditorLog.debug("GVideoDecoder onError(), errorMsg: $errorMsg")
        stop()
        mEventHandler.sendError(ProcessorErrorCode.ERROR_VIDEO_DECODER, errorMsg)
    }

    /**
     * Throws if configure did not finish, because extractor is then null.
     */
    override fun hasFrameAt(pts: Long): Boolean = extractor!!.render(pts)

    /**
     * Blocks the caller through two round trips to the decoder thread: first to drain pending
     * work, then to reseek and restart the codec.
     */
    override fun advanceTo(pts: Long) {
        EditorLog.debug("GVideoDecoder call seek, pts = $pts begin")
        val latchWait = Semaphore(0)
        // Drops any work still queued on the decoder handler, so it cannot run after the flush.
        handler?.removeCallbacksAndMessages(null)
        // If the handler is gone or its looper is quitting, the post fails and the seek is
        // skipped.
        if (handler?.post(SemaphoreReleaser(latchWait)) != true) return
        // When this marker runs, every task posted before it has already run.
        latchWait.acquire()
        // Flushing under lock keeps the callbacks from seeing a half-flushed codec. In
        // asynchronous mode a flushed codec needs start() again, which the posted block does.
        synchronized(lock) {
            codec?.flush()
            flushing = true
        }
        // Resets all per-seek state before the codec restarts, so the first new frames are judged
        // against the new seekPts.
        handler?.post(Runnable {
            EditorLog.debug("GVideoDecoder internal execute seek begin, pts = $pts")
            extractor?.flush()
            mAVMediaExtraContext.seekTo(pts)
            renderBaseUs = -1
            seekPending = true
            seekPts = pts
            eosSent = false
            flushing = false
            codec?.start()
            latchWait.release()
            EditorLog.debug("GVideoDecoder internal execute seek end, pts = $pts")
        })
        // Waits until the codec has restarted at the new position.
        latchWait.acquire()
        EditorLog.debug("GVideoDecoder call seek, pts = $pts end")
    }

    /**
     * Releases its semaphore when run, used as a marker that the handler queue has drained.
     */
    private class SemaphoreReleaser(private val semaphore: Semaphore) : Runnable {
        override fun run() {
            semaphore.release()
        }
    }
}
