/*
 * Shared core of both AAC encoders. onAudioData receives PCM callbacks and follows the first track
 * id it sees. It fills the config from that audio and prepares, then timestamps each buffer and
 * passes it to encode. onPrepare opens or reuses the muxer and configures, but does not start, a
 * MediaCodec; subclasses start and feed it. onStop sends the AudioBuffer.EMPTY sentinel that leads
 * to end-of-stream, and release stops codec and muxer at most once and reports the result on a
 * clean finish.
 */
package com.bytedance.ttgame.encoder.aac;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.bytedance.gamerecord.ulien.common.ClockUtil;
import com.bytedance.gamerecord.ulien.common.MediaMuxerWrapper;
import com.bytedance.gamerecord.ulien.common.RecordPauseTimer;
import com.bytedance.gamerecord.ulien.utils.Logger;
import com.bytedance.ttgame.encoder.common.AudioBuffer;
import com.bytedance.ttgame.encoder.common.AudioEncoderErrorCode;
import com.bytedance.ttgame.encoder.common.BaseEncoder;
import com.bytedance.ttgame.encoder.common.EncodeResult;
import com.bytedance.ttgame.encoder.common.SampleFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AAC encoder base implementation
 */
public abstract class BaseAacEncoder extends BaseEncoder<EncodeResult> {
    private static final String TAG = "AACEncoder";

    /**
     * Returned by getTimestampUs while recording is paused.
     */
    public static final long NO_TIMESTAMP = -1L;

    /**
     * Created for the first accepted track, widened on each buffer and added to the result on a
     * clean finish.
     */
    protected EncodeResult.TrackMeta audioInfo;
    /**
     * Muxer track index; stays -1 until a subclass adds the track on an output format change.
     */
    protected int trackIndex = -1;
    protected MediaMuxerWrapper muxer;
    protected MediaCodec codec;
    protected MediaFormat format;
    /**
     * When false, release leaves the muxer running instead of stopping it.
     */
    protected volatile boolean flushOnRelease = true;
    protected volatile boolean eosReceived = false;
    protected volatile boolean released = false;
    /**
     * Source track this encoder follows; -1 means none, so the next onAudioData callback claims
     * its track.
     */
    protected long trackId = -1l;

    protected MediaMuxerWrapper.MuxerFactory storageFactory;

    /**
     * Counts PCM bytes given to the codec; divided by bytesPerSecond it gives the estimated stream
     * time.
     */
    protected long bytesEncoded;
    protected long bytesPerSecond;
    /**
     * Guards the one-time start time and first-frame warning.
     */
    protected final AtomicBoolean startTimeSet = new AtomicBoolean(false);

    protected long startTime = 0L;

    public BaseAacEncoder(AacEncoderConfig config) {
        this.config = config;
        // The result exists from the start so notifyError can record errors before completion.
        this.result = new EncodeResult();
    }

    public BaseAacEncoder(AacEncoderConfig config, MediaMuxerWrapper muxer) {
        this(config);
        this.muxer = muxer;
    }

    public BaseAacEncoder(AacEncoderConfig config, MediaMuxerWrapper.MuxerFactory factory) {
        this(config);
        this.storageFactory = factory;
    }

    @Override
    protected void onPrepare() {
        Logger.debugTagged(TAG, "handlePrepare() called");
        // A config of another type throws here instead of being reported through notifyError.
        if (!(config instanceof AacEncoderConfig)) {
            throw new IllegalArgumentException("EnCoderConfig is not a AACEncoderConfig");
        }

        AacEncoderConfig aacEncoderConfig = (AacEncoderConfig) config;
        int sampleRate = aacEncoderConfig.getSampleRate();
        int channelCount = aacEncoderConfig.getChannelCount();
        // The parent's bit rate holds bits per sample here. Example: 16 bits and 2 channels give 4
        // bytes per frame, and at 44100 Hz bytesPerSecond is 176400.
        int bytePerFrame = channelCount * (aacEncoderConfig.getBitRate() / Byte.SIZE);
        bytesPerSecond = sampleRate * bytePerFrame;

        // A muxer passed to the constructor is used as given; otherwise one is built from the
        // factory or the output path.
        if (muxer == null) {
            try {
                if (storageFactory != null) {
                    /* Muxer from the injected factory. */
                    muxer = storageFactory.create(aacEncoderConfig.getOutputPath());
                } else {
                    /* Default behavior. */
                    muxer = new MediaMuxerWrapper(aacEncoderConfig.getOutputPath());
                }
            } catch (IOException e) {
                state = EncoderState.ERROR;
                e.printStackTrace();
                Logger.errorTaggedWithThrowable(TAG, "handlePrepare: ", e);
                notifyError(AudioEncoderErrorCode.ERROR_MUXER_CREATE, e.getMessage());
                return;
            }
        }

        try {
            format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            int bitRate = aacEncoderConfig.getBitrate();
            // A bitrate of zero or less falls back to 256000 bps.
            if (bitRate <= 0) {
                /* default bitRate */
                bitRate = 256000;
            }
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            // The codec input may hold one second of PCM, 176400 bytes in the example above.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, sampleRate * bytePerFrame);

            // Any sample format other than FLOAT or INT_8 is sent as 16-bit PCM.
            if (aacEncoderConfig.getFormat() == SampleFormat.FLOAT) {
                format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_FLOAT);
            } else if (aacEncoderConfig.getFormat() == SampleFormat.INT_8) {
                format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_8BIT);
            } else {
                format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
            }

            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);

            Logger.debugTagged(TAG, "ideal input format: " + format.toString());

            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            MediaFormat codecFormat = codec.getInputFormat();
            // From here format holds the input format the codec actually accepted, not the
            // requested one.
            format = codecFormat;
            Logger.debugTagged(TAG, "actual input format: " + format.toString());
            // Each prepare restarts the estimated timestamps at zero.
            bytesEncoded = 0;
        } catch (IOException e) {
            state = EncoderState.ERROR;
            e.printStackTrace();
            Logger.errorTaggedWithThrowable(TAG, "handlePrepare: ", e);
            notifyError(AudioEncoderErrorCode.ERROR_CODEC_CREATE, e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        Logger.debugTagged(TAG, "handleStop() called");
        // The sentinel goes through the subclass's onEncode like data, which turns it into an
        // end-of-stream input.
        onEncode(AudioBuffer.EMPTY);
    }

    protected void release(boolean finished) {
        Logger.debugTagged(TAG, "release() called, eos:" + finished + ", isRelease:" + released);
        // Later calls return at once, so codec and muxer are stopped at most once.
        if (released) {
            return;
        }
        released = true;

        // mediaStop ends true only if the codec stopped and the muxer stop did not throw; with a
        // null codec it stays false and no completion is reported.
        boolean mediaStop = false;
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
                mediaStop = true;
                notifyWarning(AudioEncoderErrorCode.WARN_ENCODE_STOPPED, config.getOutputPath());
            }
        } catch (Exception e) {
            state = EncoderState.ERROR;
            e.printStackTrace();
            notifyError(AudioEncoderErrorCode.ERROR_CODEC_STOP, e.getMessage());
        }

        try {
            if (flushOnRelease && muxer != null) {
                muxer.stop();
            }
        } catch (Exception e) {
            state = EncoderState.ERROR;
            mediaStop = false;
            e.printStackTrace();
            notifyError(AudioEncoderErrorCode.ERROR_MUXER_STOP, e.getMessage());
        }

        // STOPPED and the success result both need a finished stream and a clean stop.
        if (finished && mediaStop) {
            state = EncoderState.STOPPED;
        }

        if (handlerThread != null) {
            // quitSafely lets already-queued messages run before the thread's looper ends.
            handlerThread.quitSafely();
        }

        AudioBuffer.clearPool();
        if (finished && mediaStop) {
            EncodeResult encodeResult = result;
            if (encodeResult == null) {
                encodeResult = new EncodeResult();
            }
            // Success overwrites any error info set earlier on the result.
            encodeResult.errorCode = 0;
            encodeResult.errorMessage = "success";
            encodeResult.filePaths.add(config.getOutputPath());
            encodeResult.metas.add(audioInfo);
            encodeResult.setFinished(true);
            notifyComplete(true, encodeResult);
        }
    }

    public long getTimestamp() {
        return getTimestampUs(true);
    }

    public long getTimestampUs(boolean checkPause) {
        if (checkPause && RecordPauseTimer.isPaused()) {
            return NO_TIMESTAMP;
        }
        // MODE_DEFAULT uses the byte-based estimate; any other mode uses ClockUtil.activeMicros().
        if (((AacEncoderConfig) config).getSampleMode() == AacEncoderConfig.MODE_DEFAULT) {
            return estimateTimestampUs();
        } else {
            return ClockUtil.activeMicros();
        }
    }

    /**
     * Estimate stream timestamp based on bytes encoded
     */
    protected long estimateTimestampUs() {
        // The product is formed as a long, and 1.0d makes the division floating point before
        // rounding. Example: 88200 bytes at 176400 bytes per second give 500000 us.
        return Math.round(bytesEncoded * 1000000L * 1.0d / bytesPerSecond);
    }

    public void setFlushOnRelease(boolean flushOnRelease) {
        this.flushOnRelease = flushOnRelease;
    }

    @Override
    protected void notifyError(int errorCode, String message) {
        // The result is marked finished with the error before the base class reports it.
        if (result != null) {
            result.setFinished(true);
            result.setErrorInfo(errorCode, message);
        }
        super.notifyError(errorCode, message);
    }

    @Override
    public void onAudioData(long trackId, long userId, int sampleRate, int channel, int bitWidth, int sampleCounts, int audioFormat,
                            ByteBuffer buffer, long pts) {
        RecordPauseTimer.markVideoReady();
        // Paused audio is dropped before any track is claimed.
        if (RecordPauseTimer.isPaused()) {
            return;
        }

        // The first callback after a reset claims its track id and builds the track metadata;
        // later callbacks for other ids are dropped.
        if (this.trackId == -1) {
            this.trackId = trackId;
            audioInfo = new EncodeResult.TrackMeta(
                    sampleRate,
                    channel,
                    SampleFormat.fromBytesPerSample(bitWidth)
            );

            Logger.debugTagged(TAG, "onHandleData() called with: trackId = [" + trackId + "], userId = [" + userId + "], sampleRate = ["
                    + sampleRate + "], channel = [" + channel + "], bitWidth = [" + bitWidth + "], sampleCounts = ["
                    + sampleCounts + "], audioFormat = [" + audioFormat + "]");

            // The config must be filled before prepare because onPrepare reads it.
            if (!isPrepared()) {
                config.setFormat(SampleFormat.fromBytesPerSample(bitWidth));
                // Stored as bits per sample, which onPrepare divides by 8 again to size frames.
                config.setBitRate(bitWidth * 8);
                config.setSampleRate(sampleRate);
                config.setChannelCount(channel);
                prepare();
            }
        } else if (this.trackId != trackId) {
            Logger.debugTagged(TAG, "drop audio track:" + trackId);
            return;
        }

        if (isPrepared()) {
            long timestampUs = pts;
            // A negative pts is replaced by the encoder's own timestamp; pause is not checked
            // again, since the check above already passed.
            if (pts < 0) {
                timestampUs = getTimestampUs(false);
            }
            // The first buffer fixes startTime, moves PREPARE to ENCODING only if the state is
            // still PREPARE, and reports the first frame's timestamp.
            if (startTimeSet.compareAndSet(false, true)) {
                startTime = timestampUs;
                STATE.compareAndSet(this, EncoderState.PREPARE, EncoderState.ENCODING);
                notifyWarning(AudioEncoderErrorCode.WARN_FIRST_FRAME, String.valueOf(timestampUs));
            }
            audioInfo.updateTimes(startTime, timestampUs);
            // Byte size is samples times channels times bytes per sample. Example: 1024 samples, 2
            // channels and 2 bytes give 4096.
            AudioBuffer audioBuffer = AudioBuffer.obtain(buffer, sampleCounts * channel * bitWidth, timestampUs);
            encode(audioBuffer);
        }
    }

    @Override
    public void onStateChanged(int state, int errorCode, String message) {
        Logger.verboseTagged(TAG, "onStateChanged: state=" + state + ", code=" + errorCode + ", msg=" + message);
        // Callbacks with error code 106 are ignored entirely.
        if (errorCode == 106) {
            return;
        }
        // State 6 without an error carries a track id in the message; if it is the followed track,
        // trackId is reset so the next track can be claimed. An unparsable message yields -1 and
        // changes nothing.
        if (state == 6 && errorCode == 0) {
            long audioTrackId;
            try {
                audioTrackId = Long.parseLong(message);
            } catch (Exception e) {
                audioTrackId = -1;
            }
            if (audioTrackId == this.trackId) {
                this.trackId = -1;
            }
        }
        // Any non-zero code is reported as an error; otherwise the state number is passed on as a
        // warning code.
        if (errorCode != 0) {
            notifyError(errorCode, message);
        } else {
            notifyWarning(state, message);
        }
    }
}
