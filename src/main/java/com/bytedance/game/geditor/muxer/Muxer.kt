/*
 * Sets out what the encoders need from a muxer. init prepares the output for the expected tracks,
 * then tracks are added. startIfReady and waitStarted coordinate the start. Samples are written
 * per track, and the stop calls and shutdown end the file.
 */
package com.bytedance.game.geditor.muxer

import android.media.MediaCodec
import android.media.MediaFormat
import java.io.IOException
import java.nio.ByteBuffer

@SuppressWarnings("AndroidApiChecker")
public interface Muxer {

    public fun isStarted(): Boolean

    @Throws(java.lang.InterruptedException::class)
    public fun waitStarted()

    public fun addVideoTrack(format: MediaFormat): Int

    public fun addAudioTrack(format: MediaFormat): Int

    public fun startIfReady(): Boolean

    public fun writeVideoData(encodedData: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)

    public fun writeAudioData(encodedData: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)

    public fun stopVideoTrack(silent: Boolean)

    public fun stopAudioTrack()

    public fun shutdown()

    @Throws(IOException::class)
    public fun init(outputPath: String, hasAudio: Boolean, hasVideo: Boolean)

    /**
     * Read-only through this interface; GMediaMuxer sets it in init.
     */
    public val outputPath: String
}
