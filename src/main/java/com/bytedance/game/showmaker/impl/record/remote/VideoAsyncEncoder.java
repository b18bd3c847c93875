/*
 * Encodes frames drawn onto an input Surface into AVC video with a MediaCodec in asynchronous
 * callback mode, and writes the encoded samples into a shared muxer wrapper. create looks for a
 * hardware encoder that supports the requested size and rate, or falls back to any AVC encoder
 * with a compatible size. It then builds the format, and the constructor configures the codec and
 * creates its input surface; start must follow before output arrives. onOutputFormatChanged
 * registers the muxer track and reports STATE_STARTED. onOutputBufferAvailable writes samples,
 * watches key frame spacing to request sync frames, and at end of stream reports to the listener
 * and releases the codec.
 */
package com.bytedance.game.showmaker.impl.record.remote;

import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog;
import com.bytedance.gamerecord.ulien.common.MediaMuxerWrapper;
import com.bytedance.ttgame.record.video.codec.CodecUtils;
import com.bytedance.ttgame.record.video.codec.Quality;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoAsyncEncoder extends MediaCodec.Callback {
    private static final String TAG = "VideoAsyncEncoder";

    /**
     * Sync states: SYNC_NORMAL after a key frame, SYNC_NEEDED once a non-key frame lands over a
     * second later, and SYNC_REQUESTED after requestSyncFrame asks the codec, so only one request
     * is sent until the next key frame resets the state.
     */
    private static final int SYNC_NORMAL = 0;
    private static final int SYNC_NEEDED = 1;
    private static final int SYNC_REQUESTED = 2;

    /**
     * Passed as the state argument of EncoderListener.onEvent.
     */
    public static final int STATE_STARTED = 0;
    public static final int STATE_STOPPED = 1;


    private final MediaMuxerWrapper muxer;
    private final Surface inputSurface;

    private MediaCodec codec;

    /**
     * Stays -1 until onOutputFormatChanged gets a track from the muxer, and samples that arrive
     * before then are dropped.
     */
    private int trackIndex = -1;
    /**
     * Makes STATE_STARTED go out once, even if the output format changes again.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Set when the end-of-stream buffer is seen; later output callbacks and signalEndOfStream
     * calls then do nothing.
     */
    private boolean outputEnded = false;
    /**
     * Presentation time of the latest key frame; the -1 start value keeps sync requests from being
     * made before the first one.
     */
    private long lastSyncTimeUs = -1;
    private int syncState = SYNC_NORMAL;
    /**
     * Tells an expected end of stream, one that follows signalEndOfStream, from an unexpected one.
     */
    private boolean eosSignaled = false;

    /**
     * Reused for every sync request and cleared first each time.
     */
    private final Bundle params = new Bundle();

    private EncoderListener listener;


    /**
     * onError gets a numeric code and a message; onEvent gets a STATE_ value, plus the muxer's
     * output path for STATE_STOPPED and null for STATE_STARTED.
     */
    interface EncoderListener {
        void onError(int code, String error);
        void onEvent(int state, Object o);
    }

    /**
     * Set on the format only on API 21 and later.
     */
    private static final int BITRATE_MODE_VBR = 1;
    private static final String MIME_TYPE = "video/avc";

    // 根据参数创建编码器
    static VideoAsyncEncoder create(MediaMuxerWrapper muxer, Quality quality, int width, int height, int frameRate) {
        // The quality object derives the target size from the requested width and height, and the
        // encoder search uses that size with the frame rate.
        Point videoSize = quality.getIdealSize(width, height);

        MediaCodecInfo codecInfo =
                CodecUtils.findHardwareEncoder(MIME_TYPE, videoSize.x, videoSize.y, frameRate);
        MediaFormat format = null;

        // The hardware path keeps the ideal size and frame rate; the fallback takes width, height
        // and frame rate from the three entries CodecUtils returns and derives the bitrate from
        // them.
        if (codecInfo != null) {
            format = MediaFormat.createVideoFormat(MIME_TYPE, videoSize.x, videoSize.y);
            int bitsPerSecond = quality.calculateBitRate(videoSize.x, videoSize.y, frameRate);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitsPerSecond);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        } else {
            codecInfo = CodecUtils.findEncoderByMimeType(MIME_TYPE);
            if (codecInfo == null) {
                throw new RuntimeException("Not found encoder:" + MIME_TYPE);
            }
            int[] compatibleSize = CodecUtils
                    .calculateCompatibleSize(codecInfo.getCapabilitiesForType(MIME_TYPE), videoSize.x, videoSize.y, frameRate);
            format = MediaFormat.createVideoFormat(MIME_TYPE, compatibleSize[0], compatibleSize[1]);
            int bitPerSeconds =
                    quality.calculateBitRate(compatibleSize[0], compatibleSize[1], compatibleSize[2]);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitPerSeconds);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, compatibleSize[2]);
        }

        // set video vbr mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, BITRATE_MODE_VBR);
        }
        // set video color format
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // set video iframe interval
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        // The one-second key frame interval set above matches the one-second gap after which
        // onOutputBufferAvailable asks for an extra sync frame.
        return new VideoAsyncEncoder(muxer, codecInfo, format);
    }

    /**
     * Order matters: setCallback must precede configure to put the codec in asynchronous mode, and
     * createInputSurface must come after configure and before start.
     */
    VideoAsyncEncoder(MediaMuxerWrapper muxer, MediaCodecInfo codecInfo, MediaFormat format) {
        this.muxer = muxer;
        ShowMakerLog.d(TAG, "format:" + format.toString(), null);
        try {
            // A checked exception from codec creation is rethrown unchanged through
            // rethrowUnchecked, so the constructor need not declare it.
            codec = MediaCodec.createByCodecName(codecInfo.getName());
            codec.setCallback(this);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            // rethrow without declaring the checked exception
            throw rethrowUnchecked(e);
        }
        inputSurface = codec.createInputSurface();
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    public void start() {
        // Reading the field into a local keeps the null check and the start call on the same
        // object.
        MediaCodec codec = this.codec;
        if (codec != null) {
            codec.start();
        }
    }

    /**
     * The finally block releases the codec and nulls the field even if stop throws, so later calls
     * return at once; an exception from stop still reaches the caller.
     */
    public synchronized void release() {
        if (codec != null) {
            ShowMakerLog.d(TAG, "releasing video encoder object", null);
            try {
                codec.stop();
            } catch (Exception e) {
                throw e;
            } finally {
                codec.release();
                codec = null;
            }
        }
    }

    /**
     * Sends end of input at most once, and not at all after release or once output has ended; the
     * codec answers later with an end-of-stream output buffer.
     */
    public void signalEndOfStream() {
        if (codec == null) {
            return;
        }
        if (outputEnded) {
            return;
        }
        if (!eosSignaled) {
            eosSignaled = true;
            ShowMakerLog.d(TAG, "sending EOS to encoder", null);
            codec.signalEndOfInputStream();
        }
    }

    // 请求关键帧
    private void requestSyncFrame() {
        MediaCodec codec = this.codec;
        if (codec == null) {
            return;
        }
        params.clear();
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        codec.setParameters(params);
        // Marks the request so that the following non-key frames do not send another until a key
        // frame returns the state to SYNC_NORMAL.
        syncState = SYNC_REQUESTED;
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        // Input comes through the surface, so input buffer callbacks are only logged.
        ShowMakerLog.d(TAG, "onInputBufferAvailable " + index, null);
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        // Callbacks that arrive after release or end of stream are ignored.
        if (this.codec == null) {
            return;
        }
        if (outputEnded) {
            return;
        }

        if (index < 0) {
            ShowMakerLog.w(TAG, "unexpected result from encoder.dequeueOutputBuffer:" + index, null);
        } else {
            ByteBuffer encodedData = codec.getOutputBuffer(index);
            if (encodedData == null) {
                throw new RuntimeException("encoderOutputBuffer " + index + " was null");
            }

            if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                lastSyncTimeUs = info.presentationTimeUs;
                syncState = SYNC_NORMAL;
            } else {
                long timeUs = info.presentationTimeUs;
                // Example: after a key frame at 2,000,000 us, a non-key frame at 3,001,500 us is
                // more than the 1 s key frame interval later and marks a sync frame as needed.
                if (syncState == SYNC_NORMAL && lastSyncTimeUs != -1 &&
                        timeUs - lastSyncTimeUs > 1000 * 1000) {
                    syncState = SYNC_NEEDED;
                }
            }
            // Codec config data is not written as a sample: its size is zeroed, so the write step
            // below skips it.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                ShowMakerLog.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG", null);
                info.size = 0;
            }

            // A sample is written only when it is non-empty, ensureStarted reports true and a
            // track exists; position and limit narrow the buffer to the sample's bytes.
            if (info.size != 0 && muxer.ensureStarted()) {
                if (trackIndex >= 0) {
                    encodedData.position(info.offset);
                    encodedData.limit(info.offset + info.size);
                    muxer.writeSampleData(trackIndex, encodedData, info);
                }
            }
            // The buffer goes back to the codec unrendered, since there is no output surface.
            this.codec.releaseOutputBuffer(index, false);
            // End of stream reports STATE_STOPPED with the output path if EOS was signalled, and
            // error code 12111 otherwise.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                outputEnded = true;
                if (eosSignaled) {
                    ShowMakerLog.d(TAG, "end of stream reached", null);
                    if (listener != null) listener.onEvent(STATE_STOPPED, muxer.getOutputPath());
                } else {
                    ShowMakerLog.d(TAG, "reached end of stream unexpectedly", null);
                    if (listener != null) listener.onError(12111, "reached end of stream unexpectedly");
                }
            }
        }
        // After end of stream the codec is released from within its own callback; otherwise any
        // pending sync frame request is sent.
        if (outputEnded) {
            release();
        } else if (syncState == SYNC_NEEDED) {
            requestSyncFrame();
        }
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        // A failure in release is only logged, so the listener still gets code 12110 with the
        // codec's message.
        ShowMakerLog.e(TAG, "media codec error" + e.toString(), null);
        try {
            release();
        } catch (Exception ex) {
            ShowMakerLog.w(TAG, "release after codec error failed: " + ex, null);
        }
        if (listener != null) listener.onError(12110, e.getMessage());
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        // A format change after the muxer has started throws, unless CodecUtils allows this error,
        // in which case a new track is still requested.
        if (muxer.isStarted()) {
            // 混合器已启动后格式再次改变，仅在允许忽略时继续
            if (!CodecUtils.isIgnoredCodecError(
                    "codec_output_format_changed", "format_changed_twice")) {
                throw new RuntimeException("format_changed_twice");
            } else {
                ShowMakerLog.d(TAG, "ignore encoder output format changed", null);
            }
        }
        ShowMakerLog.d(TAG, "encoder output format changed: " + format, null);

        // A negative index means the muxer refused the track; otherwise the muxer is started and
        // STATE_STARTED is sent the first time.
        trackIndex = muxer.addTrack(format);
        if (trackIndex < 0) {
            ShowMakerLog.w(TAG, "media muxer has been start!", null);
        } else {
            muxer.ensureStarted();
            if (!started.get()) {
                started.set(true);
                if (listener != null) listener.onEvent(STATE_STARTED, null);
            }
        }
    }

    public void setListener(EncoderListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
