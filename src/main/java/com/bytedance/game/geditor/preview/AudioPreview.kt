/*
 * Plays one audio file for preview. prepare opens an extractor on audioPath, builds an
 * AudioTrackRenderer and an AudioDecoder, and starts decoding. Decoded buffers arrive through
 * pushFrame and are queued on the renderer, which refreshState drains for the current serial
 * number. The renderer's playback position serves as the MediaClock that getOutput returns.
 * setAudioPath must be called before prepare.
 */
package com.bytedance.game.geditor.preview

import android.media.MediaCodec
import com.bytedance.game.geditor.MediaEditorEngine
import com.bytedance.game.geditor.api.ProcessorErrorCode
import com.bytedance.game.geditor.config.GMediaEditorConfig
import com.bytedance.game.geditor.decoder.AudioDecoder
import com.bytedance.game.geditor.extractor.GMediaExtractor
import com.bytedance.game.geditor.model.MediaStream
import com.bytedance.game.geditor.model.MediaType
import com.bytedance.game.geditor.model.ProcessorException
import com.bytedance.game.geditor.util.EditorLog
import com.bytedance.game.geditor.util.MediaClock

/**
 * AudioPreview: 实现了预览引擎的方式
 * prepare() 构造解码器、渲染器， 在prepare时启动一个解码器
 * seek() 一次seek只操作一次解码器
 * release() 停止所有的解码器、渲染器
 */
class AudioPreview(private val mEventHandler: MediaEditorEngine.EventHandler) : Preview, MediaClock {
    companion object {
        private const val TAG = "AudioPreview"
    }

    /**
     * Starts as READY. seek and pause set it to PLAYING, and refreshState sets it from whether the
     * renderer rendered a buffer.
     */
    private var state: Int = Preview.STATE_READY
    private var audioPath: String = ""
    private var decoder: AudioDecoder? = null
    private var codec: AudioTrackRenderer? = null
    /**
     * Volatile so that a release made on one thread is visible on other threads.
     */
    @Volatile
    private var released: Boolean = false
    /**
     * Serial number from the latest prepare or seek; refreshState passes it to the renderer.
     */
    private var serialNumber:Int = 0

    override fun getState(): Int {
        return state
    }

    override fun getOutput(): MediaClock {
        return this
    }

    /**
     * Position in microseconds read from the renderer, or 0 while no renderer has been built.
     */
    override fun getTime(): Long {
        return codec?.getPositionUs() ?: 0
    }

    fun setAudioPath(audioPath: String) {
        this.audioPath = audioPath
    }

    override fun prepare(serialNumber:Int): Boolean {
        EditorLog.info("$TAG prepare() begin")
        this.serialNumber = serialNumber
        val audioExtractor = GMediaExtractor(audioPath, MediaType.AUDIO)
        // Unless the extractor reports end of stream, prepare releases the extractor and returns
        // false without building anything.
        if (!audioExtractor.isEndOfStream()) {
            audioExtractor.release()
            return false
        }
        val audioFormat = audioExtractor.rawFormat
        codec = AudioTrackRenderer(audioFormat, this)
        decoder = AudioDecoder(this.serialNumber, audioExtractor as MediaStream, this,mEventHandler)
        // Failures here are sent to the event handler and not thrown. Errors other than
        // ProcessorException are wrapped as ERROR_OTHER with their stack trace, and prepare still
        // returns true.
        try {
            codec?.prepare()
            decoder?.configure(audioFormat, null)
            decoder?.start()
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is ProcessorException) {
                mEventHandler.sendError(e)
            } else {
                mEventHandler.sendError(ProcessorException(ProcessorErrorCode.ERROR_OTHER, EditorLog.stackTraceToString(e)))
            }
        }

        EditorLog.info("$TAG prepare() end")

        return true
    }

    override fun pause() {
        //play and update state
        codec?.play()
        state = Preview.STATE_PLAYING
    }

    /**消费队列*/
    override fun refreshState(playing: Boolean, timeUs: Long)  {
        state = if (codec?.renderBuffer(serialNumber, timeUs) == true) {
            Preview.STATE_PLAYING
        } else {
            Preview.STATE_READY
        }
    }

    override fun flush() {
        codec?.pause()

    }

    override fun seek(serialNumber:Int, timeUs: Long) {
        EditorLog.info("$TAG seek() called with: serialNumber = $serialNumber, timeUs = $timeUs")
        state = Preview.STATE_PLAYING
        this.serialNumber = serialNumber
        // Both the decoder and the renderer move to timeUs; only the decoder also receives the new
        // serial number.
        decoder?.seek(timeUs, serialNumber)
        codec?.seekTo(timeUs);
        EditorLog.info("$TAG seek() end")
    }

    override fun release() {
        // On a later call this returns early, so the decoder and renderer are not stopped a second
        // time.
        if (released) {
            return
        }
        released = true
        decoder?.stop()
        codec?.stop()
        EditorLog.info("$TAG shutdown() end")
    }

    /**
     * Queues a decoded output buffer, identified by its codec and index, on the renderer. pts and
     * size are logged only when FRAME_DEBUG is on.
     */
    fun pushFrame(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo, flags:Int) {
        if (GMediaEditorConfig.FRAME_DEBUG) {
            EditorLog.debug("$TAG push pts = ${info.presentationTimeUs}, size = ${info.size}")
        }
        this.codec?.enqueue(codec, info, index, flags)
    }

}
