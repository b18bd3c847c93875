/*
 * Encodes video as H.264 ("video/avc") from an input Surface and streams the output to the Muxer.
 * encode() starts a HandlerThread and creates and configures the codec on it, blocking on a
 * semaphore until that finishes. It then creates the input surface and returns an Encodable whose
 * encode() signals end of input. After start(), the asynchronous callback adds the video track
 * once the output format is known and writes each buffer to the muxer. At end of stream it writes
 * an empty EOS buffer, stops the track and shuts down. Errors shut down the codec, stop the track
 * with the error flag and report to the event handler.
 */
package com.bytedance.game.geditor.encoder

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.bytedance.game.geditor.MediaEditorEngine
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.api.ProcessorErrorCode
import com.bytedance.game.geditor.config.GMediaEditorConfig
import com.bytedance.game.geditor.model.Encodable
import com.bytedance.game.geditor.model.ProcessorException
import com.bytedance.game.geditor.muxer.Muxer
import com.bytedance.game.geditor.util.CodecSelector
import com.bytedance.game.geditor.util.EditorLog
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.concurrent.Semaphore

class MediaCodecEncoder(private val muxer: Muxer, private val eventHandler: MediaEditorEngine.EventHandler) : VideoEncoder {
    companion object {
        private const val TAG = "GVideoEncoder"
    }

    private var codec: MediaCodec? = null
    private lateinit var encodeContext: Encodable
    private var inputSurface: Surface? = null
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    /**
     * Set on the encoder thread when codec creation fails and read by encode() after acquire. The
     * semaphore's release-then-acquire order makes the write visible to encode().
     */
    private var error: Throwable? = null

    /**
     * Set on the codec from the encoder thread, whose looper then receives these callbacks. Input
     * arrives through the Surface, so onInputBufferAvailable has nothing to do.
     */
    private val callback = object : MediaCodec.Callback() {

        override fun onInputBufferAvailable(mediaCodec: MediaCodec, i: Int) {
        }

        override fun onOutputBufferAvailable(mediaCodec: MediaCodec, index: Int, bufferInfo: MediaCodec.BufferInfo) {
            if (GMediaEditorConfig.FRAME_DEBUG) {
                EditorLog.debug("GVideoEncoder onOutputBufferAvailable, info pts: ${bufferInfo.presentationTimeUs}, flag: ${bufferInfo.flags}, size: ${bufferInfo.size}")
            }
            when {
                (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) -> {
                    // csd buffer
                    mediaCodec.releaseOutputBuffer(index, false)
                }
                else -> {
                    // The check above compares flags for equality. Only a buffer whose flags are
                    // exactly CODEC_CONFIG is dropped; any other combination reaches this branch.
                    val buffer = mediaCodec.getOutputBuffer(index)
                    // A null buffer skips the muxer and is only released below.
                    buffer?.also { byteBuffer ->
                        when {
                            ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || bufferInfo.size <= 0) -> {
                                // end of stream: write any last frame, then hand an empty EOS buffer to the muxer and shut down
                                if (bufferInfo.size > 0) {
                                    // A last buffer that has both data and EOS writes its payload
                                    // first. For example, size 4096 with EOS writes those 4096
                                    // bytes, then the empty marker.
                                    muxer.writeVideoData(byteBuffer, bufferInfo)
                                }
                                (byteBuffer as Buffer).clear()
                                // The cleared buffer is reused as a zero-size EOS marker, so the
                                // muxer sees the end of the track.
                                bufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                muxer.writeVideoData(byteBuffer, bufferInfo)
                                muxer.stopVideoTrack(false)
                                // Released before shutdown(), because shutdown stops and releases
                                // the codec and the index is then invalid. The return skips the
                                // release at the end of the branch, so the buffer is not released
                                // twice.
                                mediaCodec.releaseOutputBuffer(index, false)
                                shutdown()
                                return
                            }
                            else -> {
                                muxer.writeVideoData(byteBuffer, bufferInfo)
                            }
                        }
                    }
                    mediaCodec.releaseOutputBuffer(index, false)
                }
            }
        }

        override fun onError(mediaCodec: MediaCodec, e: MediaCodec.CodecException) {
            EditorLog.error("GVideoEncoder MediaCodec.onError: ${EditorLog.stackTraceToString(e)}", e)
            onError("MediaCodec.onError: ${EditorLog.stackTraceToString(e)}")
        }

        override fun onOutputFormatChanged(mediaCodec: MediaCodec, format: MediaFormat) {
            EditorLog.debug("GVideoEncoder MediaCodec.onOutputFormatChanged: $format")
            // The output format carries the codec-specific data, so the track can only be added
            // once the codec reports it. The muxer is then asked to start.
            muxer.addVideoTrack(format)
            muxer.startIfReady()
        }
    }

    override fun encode(encodeSetting: GVideoEncodeSetting): Encodable {
        EditorLog.debug("GVideoEncoder init() called with: encodeSetting = $encodeSetting begin")

        // Zero permits, so acquire blocks until the encoder thread releases one. That happens
        // either after codec creation or from the uncaught-exception handler.
        val lock = Semaphore(0)
        handlerThread = HandlerThread("Encoder-Thread")
        handlerThread!!.setUncaughtExceptionHandler(object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(t: Thread?, e: Throwable) {
                e.printStackTrace()
                EditorLog.error("GVideoEncoder UncaughtExceptionHandler:", e)
                onError("TAG UncaughtExceptionHandler: ${EditorLog.stackTraceToString(e)}")
                lock.release()
            }

        })
        handlerThread!!.start()
        handler = Handler(handlerThread!!.looper)
        handler!!.post(object : Runnable {
            override fun run() {
                try {
                    // The first attempt passes retry = false, so the format includes the bitrate
                    // mode.
                    codec = createCodec(encodeSetting, false)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    error = ProcessorException(ProcessorErrorCode.ERROR_CREATE_VIDEO_ENCODER, e.message ?: "")
                }
                lock.release()
            }
        })
        // wait until the codec has been created on the encoder thread
        lock.acquire()
        // Rethrows the creation failure on the caller's thread as a ProcessorException.
        if (error != null) {
            throw error!!
        }
        // MediaCodec requires createInputSurface after configure and before start. That is why it
        // runs here and start() is a separate call.
        inputSurface = codec?.createInputSurface()
        // Calling encode() on this handle ends input. The output callback then reaches the EOS
        // path, which stops the track and shuts down. If signalling fails, shutdown runs directly.
        encodeContext = object : Encodable {
            override fun encode() {
                EditorLog.debug("GVideoEncoder stop()")
                try {
                    codec?.signalEndOfInputStream()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    shutdown()
                }
            }

        }
        EditorLog.debug("GVideoEncoder init() called with: encodeSetting = $encodeSetting end")
        return encodeContext
    }

    /**
     * The first attempt includes the bitrate mode. On any failure it releases the partly built
     * codec and retries once with retry = true, which leaves that key out. A second failure throws
     * a Throwable whose message contains the format.
     */
    private fun createCodec(encodeSetting: GVideoEncodeSetting, retry: Boolean): MediaCodec {
        var encoderFormat: MediaFormat? = null
        var codec: MediaCodec? = null

        val throwable: Throwable
        try {
            encoderFormat = createEncoderFormat(encodeSetting, retry)
            codec = selectCodec(encoderFormat)
            codec!!.setCallback(callback)
            codec!!.configure(encoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            return codec
        } catch (e: Throwable) {
            e.printStackTrace()
            throwable = Throwable("encoderFormat: $encoderFormat, error: ${EditorLog.stackTraceToString(e)}", e)
        }

        // if some error, we can retry
        if (!retry) {
            EditorLog.info("video encoder error in the first configure, try to use fallback !", throwable)
            if (codec != null) {
                codec.release()
            }
            // Recursion is at most one level deep, since the retry = true path throws instead of
            // recursing.
            return createCodec(encodeSetting, true)
        } else {
            codec?.release()
            throw throwable
        }
    }

    override fun start() {
        EditorLog.debug("GVideoEncoder start() called")
        // Call after encode(), once the codec is configured and the surface exists.
        codec?.start()
    }

    override val surface: Surface?
        get() = inputSurface

    /**
     * Called from the callback thread (EOS, onError) and from callers. Stop and release errors are
     * swallowed so the thread still quits. Because codec is nulled, a second call finds nothing to
     * stop.
     */
    @Synchronized
    override fun shutdown() {
        EditorLog.debug("GVideoEncoder shutdown() called")
        try {
            codec?.stop()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        try {
            codec?.release()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }

        codec = null

        handlerThread?.quit()
        handlerThread = null
    }

    /**
     * Shuts down first, then stops the video track with the error flag, then reports
     * ERROR_VIDEO_ENCODER.
     */
    private fun onError(errorMsg: String) {
        EditorLog.debug("GVideoEncoder onError(), errorMsg: $errorMsg")
        shutdown()
        muxer.stopVideoTrack(true)
        eventHandler.sendError(ProcessorErrorCode.ERROR_VIDEO_ENCODER, errorMsg)
    }

    /**
     * On retry, KEY_BITRATE_MODE is omitted and the codec's default applies. COLOR_FormatSurface
     * matches surface input.
     */
    private fun createEncoderFormat(setting: GVideoEncodeSetting, retry: Boolean): MediaFormat {
        val mediaFormat = MediaFormat.createVideoFormat("video/avc", setting.width, setting.height)
        if (!retry) {
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, setting.bitrateMode.toSystemBitrateMode())
        }
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, setting.bitrate)
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, setting.fps)
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, setting.iFrameInterval)
        EditorLog.info("GVideoEncoder createEncoderFormat: $mediaFormat")
        return mediaFormat
    }

    /**
     * Sets the frame-rate entry to null while CodecSelector lists codec names, then puts the
     * original integer back so configure still receives it. If the lookup throws, the value stays
     * cleared, but the retry builds a fresh format.
     */
    private fun selectCodec(format: MediaFormat): MediaCodec {
        var frame_rate: Int? = null
        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            frame_rate = format.getInteger(MediaFormat.KEY_FRAME_RATE)
            format.setString(MediaFormat.KEY_FRAME_RATE, null)
        }
        val names = CodecSelector.getVideoCodecNames(format, true)
        val codec = CodecSelector.createCodec(names)
        frame_rate?.apply {
            format.setInteger(MediaFormat.KEY_FRAME_RATE, this)
        }
        EditorLog.info("GVideoEncoder selected encodeCodec name: ${codec.name}")
        return codec
    }
}
