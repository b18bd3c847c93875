/*
 * Runs the AAC encoder in MediaCodec's synchronous mode on the thread that calls onEncode.
 * onPrepare starts the codec and takes its buffer arrays. Each onEncode waits for a free input
 * slot and fills it with PCM or end-of-stream. After each attempt it drains ready output into the
 * muxer, adding the track when the output format first appears. Once the sentinel has been fed and
 * the codec reports end-of-stream, the same call releases everything.
 */
package com.bytedance.ttgame.encoder.aac;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.bytedance.gamerecord.ulien.common.MediaMuxerWrapper;
import com.bytedance.gamerecord.ulien.common.RecordPauseTimer;
import com.bytedance.gamerecord.ulien.utils.Logger;
import com.bytedance.ttgame.audio.AudioHook;
import com.bytedance.ttgame.encoder.common.AudioBuffer;
import com.bytedance.ttgame.encoder.common.AudioEncoderErrorCode;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AAC Encoder in sync mode
 */
public class SyncAacEncoder extends BaseAacEncoder {
    private static final String TAG = "SyncAACEncoder";
    protected static final int TIMEOUT_MS = 100;

    /**
     * MediaCodec's dequeue calls read this 100 as microseconds.
     */
    private long timeoutUs = TIMEOUT_MS;
    /**
     * Buffer arrays indexed by the slot numbers dequeue returns; the output array is refreshed on
     * INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Makes WARN_ENCODE_STARTED fire only once, on the first input that is not dropped,
     * end-of-stream included.
     */
    private final AtomicBoolean inputStarted = new AtomicBoolean(false);

    public SyncAacEncoder(AacEncoderConfig config) {
        super(config);
        config.async = false;
    }

    public SyncAacEncoder(AacEncoderConfig config, MediaMuxerWrapper.MuxerFactory factory) {
        super(config, factory);
        config.async = false;
    }

    public SyncAacEncoder(AacEncoderConfig config, MediaMuxerWrapper muxer) {
        super(config, muxer);
        config.async = false;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        if (state == EncoderState.ERROR) {
            return;
        }

        try {
            // Cleared so a re-prepared encoder does not skip its input loop.
            eosReceived = false;
            bufferInfo = new MediaCodec.BufferInfo();
            Logger.debugTagged(TAG, "media codec start");
            codec.start();
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            state = EncoderState.ENCODING;
        } catch (Exception e) {
            state = EncoderState.ERROR;
            e.printStackTrace();
            Logger.errorTaggedWithThrowable(TAG, "handlePrepare() MediaCodec error ", e);
            notifyError(AudioEncoderErrorCode.ERROR_CODEC_START, e.getMessage());
        }
    }

    @Override
    protected void onEncode(AudioBuffer audioBuffer) {
        boolean eos = (audioBuffer == AudioBuffer.EMPTY);
        if (state.compareTo(EncoderState.ENCODING) >= 0) {
            boolean suspend = false;
            if (!eos) {
                // A buffer stamped -1 or arriving while paused is dropped; the end-of-stream
                // sentinel never is.
                suspend = audioBuffer.presentationTimeUs == -1 || RecordPauseTimer.isPaused();
            }

            if (suspend) {
                if (AudioHook.isDebug()) {
                    Logger.debugTagged(TAG, "handleEncode: SUSPEND, drop audio");
                }
            } else {
                if (inputStarted.compareAndSet(false, true)) {
                    notifyWarning(AudioEncoderErrorCode.WARN_ENCODE_STARTED, config.getOutputPath());
                }

                boolean input = false;
                // Tries until a slot is taken or the codec has already ended; draining output on
                // each turn lets the codec free input slots.
                while (!input && !eosReceived) {
                    int inputBufferIndex = codec.dequeueInputBuffer(TIMEOUT_MS);
                    if (inputBufferIndex >= 0) {
                        if (eos) {
                            Logger.debugTagged(TAG, "send EOS to encoder");
                            codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            if (((AacEncoderConfig) config).getSampleMode() == AacEncoderConfig.MODE_DEFAULT) {
                                // As in the async encoder, MODE_DEFAULT stamps the buffer from the
                                // bytes queued before it.
                                audioBuffer.presentationTimeUs = estimateTimestampUs();
                            }
                            ByteBuffer buffer = inputBuffers[inputBufferIndex];
                            buffer.clear();
                            buffer.put(audioBuffer.data, 0, audioBuffer.useSize);
                            codec.queueInputBuffer(inputBufferIndex, 0, audioBuffer.useSize, audioBuffer.presentationTimeUs, 0);
                            bytesEncoded += audioBuffer.useSize;
                        }
                        input = true;
                    } else {
                        Logger.debugTagged(TAG, "inputBuffer not available");
                    }
                    // With eos true the drain keeps polling until the codec reports end-of-stream.
                    drainOutput(eos);
                }

            }
        }

        // The shared EMPTY sentinel is never released; every other buffer is, whether encoded or
        // dropped.
        if (!eos) {
            AudioBuffer.release(audioBuffer);
        }

        // Release happens only after the codec has confirmed end-of-stream.
        if (eos && eosReceived) {
            release(true);
        }
    }

    private void drainOutput(boolean eos) {
        // Once end-of-stream has been seen the codec is done, so nothing is dequeued.
        if (eosReceived) {
            return;
        }
        ByteBuffer[] outputBuffers = this.outputBuffers;
        MediaCodec.BufferInfo bufferInfo = this.bufferInfo;

        while (true) {
            // Reset on each pass so flags and size from the last buffer cannot leak into this one.
            bufferInfo.set(0, 0, 0, 0);
            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
            if (outputBufferIndex >= 0) {
                // Until the muxer is running with a track, output is released without being
                // written.
                if (muxer.ensureStarted() && trackIndex >= 0) {
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Logger.debugTagged(TAG, "receive codec config, size:" + bufferInfo.size);
                        // Zeroing the size keeps codec-config data from being written as a sample.
                        bufferInfo.size = 0;
                    }
                    if (bufferInfo.size != 0) {
                        ByteBuffer buffer = outputBuffers[outputBufferIndex];
                        buffer.position(bufferInfo.offset);
                        buffer.limit(bufferInfo.offset + bufferInfo.size);
                        muxer.writeSampleData(trackIndex, buffer, bufferInfo);
                    }
                }
                codec.releaseOutputBuffer(outputBufferIndex, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Logger.debugTagged(TAG, "writeOutputs: received audio eos");
                    eosReceived = true;
                    break;
                }
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                // A negative index means the muxer refused the track; the drain stops and later
                // output is not written.
                trackIndex = muxer.addTrack(format);
                if (trackIndex >= 0) {
                    muxer.ensureStarted();
                    Logger.debugTagged(TAG, "out media format:" + format);
                } else {
                    Logger.warnTagged(TAG, "media muxer has been start!");
                    break;
                }
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The output array is replaced and this pass ends; the next drain uses the new
                // buffers.
                this.outputBuffers = codec.getOutputBuffers();
                if (muxer.isStarted()) {
                    Logger.errorTagged(TAG, "Output buffer index changed twice");
                }
                break;
            } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // while sending EOS, keep polling until the encoder reports it
                if (!eos) {
                    // For ordinary data, no ready output ends the drain so onEncode can return.
                    break;
                }
            } else {
                // Any other negative code ends the drain.
                Logger.errorTagged(TAG, "exception state");
                break;
            }
        }
    }

}
