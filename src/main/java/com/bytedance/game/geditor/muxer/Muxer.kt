package com.bytedance.game.geditor.muxer

import android.media.MediaCodec
import android.media.MediaFormat
import java.io.IOException
import java.nio.ByteBuffer

@SuppressWarnings("AndroidApiChecker")
public interface Muxer {

    public fun isStarted(): Boolean

    @Throws(java.lang.InterruptedException::class)
    public fun waitStarted2()

    public fun addVideoTrack2(format: MediaFormat): Int

    public fun addAudioTrack2(format: MediaFormat): Int

    public fun startIfReady2(): Boolean

    public fun writeVideoData2(encodedData: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)

    public fun writeAudioData2(encodedData: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)

    public fun stopVideoTrack2(silent: Boolean)

    public fun stopAudioTrack2()

    public fun shutdown2()

    /**
     * Must run before any track is added, because the implementation creates its muxer here.
     */
    @Throws(IOException::class)
    public fun init(outputPath: String, hasAudio: Boolean, hasVideo: Boolean)

    public val outputPath: String
}
