/*
 * Runs the AAC encoder in MediaCodec's callback mode. onEncode only pushes buffers onto an
 * unbounded blocking queue. Each time the codec frees an input slot, the callback on the given
 * handler polls that queue for up to 100 ms and fills the slot, turning the AudioBuffer.EMPTY
 * sentinel that onStop sends into end-of-stream. Encoded output reaches the muxer once
 * onOutputFormatChanged has added the track, and the end-of-stream output triggers release(true).
 */
package com.bytedance.ttgame.encoder.aac;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.bytedance.gamerecord.ulien.common.MediaMuxerWrapper;
import com.bytedance.gamerecord.ulien.utils.Logger;
import com.bytedance.ttgame.audio.AudioHook;
import com.bytedance.ttgame.encoder.common.AudioBuffer;
import com.bytedance.ttgame.encoder.common.AudioEncoderErrorCode;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AAC Encoder in async mode
 */
public class AsyncAacEncoder extends BaseAacEncoder {
    private static final String TAG = "ASyncAACEncoder";
    /**
     * Makes WARN_ENCODE_STARTED fire only for the first real buffer handed to the codec.
     */
    private final AtomicBoolean startLogged = new AtomicBoolean(false);
    protected DataQueue<AudioBuffer> dataQueue = new DataQueue<>();

    public AsyncAacEncoder(AacEncoderConfig config) {
        super(config);
        // Writes into the caller's config object, so it parcels with async set.
        config.async = true;
    }

    public AsyncAacEncoder(AacEncoderConfig config, MediaMuxerWrapper.MuxerFactory factory) {
        super(config, factory);
        config.async = true;
    }

    public AsyncAacEncoder(AacEncoderConfig config, MediaMuxerWrapper muxer) {
        super(config, muxer);
        config.async = true;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // super.onPrepare sets ERROR when the muxer or codec cannot be created, leaving nothing to
        // start.
        if (state == EncoderState.ERROR) {
            return;
        }

        try {
            // The callback has to be set before codec.start(); its methods run on the handler's
            // thread.
            codec.setCallback(new MediaCodec.Callback() {
                // Counts transient codec errors over the codec's whole life; it is never reset.
                int retryCount = 0;

                @Override
                public void onInputBufferAvailable(MediaCodec codec, int inputBufferIndex) {
                    if (enabled && AudioHook.isDebug()) {
                        Logger.debugTagged(TAG, "onInputBufferAvailable() called with: inputBufferIndex = [" + inputBufferIndex + "]");
                    }

                    AudioBuffer audioBuffer;
                    // While encoding or stopping the queue is drained up to the end-of-stream that
                    // onStop queues; in any other state every free input slot gets end-of-stream.
                    if (state.compareTo(EncoderState.ENCODING) >= 0) {
                        // Waits up to 100 ms; a timeout yields null.
                        audioBuffer = dataQueue.poll();
                    } else {
                        audioBuffer = AudioBuffer.EMPTY;
                    }

                    if (audioBuffer == null) {
                        if (enabled && AudioHook.isDebug()) {
                            Logger.debugTagged(TAG, "audioBuffer is null, send 0 to encoder");
                        }
                        // Queuing an empty, unflagged buffer hands the slot back so the codec
                        // offers it again, keeping input polling going while no data is queued.
                        codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, 0);
                        return;
                    } else if (audioBuffer == AudioBuffer.EMPTY) {
                        Logger.debugTagged(TAG, "send EOS to encoder");
                        codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        if (startLogged.compareAndSet(false, true)) {
                            notifyWarning(AudioEncoderErrorCode.WARN_ENCODE_STARTED, config.getOutputPath());
                        }
                        if (((AacEncoderConfig) config).getSampleMode() == AacEncoderConfig.MODE_DEFAULT) {
                            // MODE_DEFAULT replaces the timestamp with one from the bytes already
                            // queued, computed before this buffer is counted. Example: at 176400
                            // bytes per second with 88200 bytes sent, the timestamp is 500000 us;
                            // the very first buffer gets 0.
                            audioBuffer.presentationTimeUs = estimateTimestampUs();
                        }
                        ByteBuffer buffer = codec.getInputBuffer(inputBufferIndex);
                        buffer.clear();
                        // BaseAacEncoder.onPrepare sized the codec input to one second of PCM, the
                        // bound useSize must stay within.
                        buffer.put(audioBuffer.data, 0, audioBuffer.useSize);
                        codec.queueInputBuffer(inputBufferIndex, 0, audioBuffer.useSize, audioBuffer.presentationTimeUs, 0);
                        // This running total is what estimateTimestampUs divides by
                        // bytesPerSecond.
                        bytesEncoded += audioBuffer.useSize;
                    }
                    AudioBuffer.release(audioBuffer);
                }

                @Override
                public void onOutputBufferAvailable(MediaCodec codec, int outputBufferIndex, MediaCodec.BufferInfo bufferInfo) {
                    if (enabled && AudioHook.isDebug()) {
                        Logger.debugTagged(TAG, "onOutputBufferAvailable() called with, outputBufferIndex=" + outputBufferIndex);
                    }

                    // Output that arrives before the muxer is running with a track is released
                    // without being written.
                    if (muxer.ensureStarted() && trackIndex >= 0) {
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            Logger.debugTagged(TAG, "receive codec config, size:" + bufferInfo.size);
                            // Codec-config data is not written as a sample; zeroing the size skips
                            // the write below.
                            bufferInfo.size = 0;
                        }
                        if (bufferInfo.size != 0) {
                            ByteBuffer buffer = codec.getOutputBuffer(outputBufferIndex);
                            buffer.position(bufferInfo.offset);
                            // Position and limit bound the buffer to the encoded bytes that
                            // writeSampleData copies.
                            buffer.limit(bufferInfo.offset + bufferInfo.size);
                            muxer.writeSampleData(trackIndex, buffer, bufferInfo);
                        }
                    }
                    // Every output slot is given back, written or not, so the codec can reuse it.
                    codec.releaseOutputBuffer(outputBufferIndex, false);

                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Logger.debugTagged(TAG, "writeOutputs: received audio eos");
                        eosReceived = true;
                        // release(true) stops codec and muxer and reports completion, all from
                        // inside this callback.
                        release(true);
                    }
                }

                @Override
                public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                    String msg = "MediaCodec onError: isTransient = " + e.isTransient() + " , isRecoverable = " + e.isRecoverable() + " , mediaErrorCode = " + e.getErrorCode();
                    Logger.errorTaggedWithThrowable(TAG, msg, e);
                    // Up to three transient errors are only logged; the fourth, or any
                    // non-transient one, moves to ERROR. Example: with retryCount at 3, a
                    // transient error is fatal.
                    if (retryCount < 3 && e.isTransient()) {
                        retryCount++;
                    } else {
                        state = EncoderState.ERROR;
                        notifyError(AudioEncoderErrorCode.ERROR_CODEC_CALLBACK, msg);
                    }
                }

                @Override
                public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                    // Only the first format change adds a track; a negative index from addTrack
                    // leaves trackIndex negative, so no output is written.
                    if (trackIndex < 0) {
                        AsyncAacEncoder.this.format = format;
                        trackIndex = muxer.addTrack(format);
                        if (trackIndex >= 0) {
                            Logger.debugTagged(TAG, "output media format:" + format);
                            muxer.ensureStarted();
                        } else {
                            Logger.warnTagged(TAG, "media muxer has been start!");
                        }
                    } else {
                        Logger.errorTagged(TAG, "onOutputFormatChanged: change twice ! first: " + AsyncAacEncoder.this.format + ", second: " + format);
                    }
                }
            }, handler);

            codec.start();
            // From ENCODING on, onEncode queues data and the input callback reads the queue.
            state = EncoderState.ENCODING;
        } catch (Exception e) {
            state = EncoderState.ERROR;
            e.printStackTrace();
            Logger.errorTaggedWithThrowable(TAG, "handlePrepare error: ", e);
            notifyError(AudioEncoderErrorCode.ERROR_CODEC_START, "handlePrepare error: " + Logger.stackTraceOf(e));
        }
    }

    @Override
    protected void onEncode(AudioBuffer audioBuffer) {
        // Buffers that arrive before ENCODING are returned with AudioBuffer.release instead of
        // being queued.
        if (state.compareTo(EncoderState.ENCODING) >= 0) {
            if (audioBuffer == AudioBuffer.EMPTY) {
                Logger.debugTagged(TAG, "add eos to data queue");
            }
            dataQueue.offer(audioBuffer);
        } else {
            AudioBuffer.release(audioBuffer);
        }
    }

    @Override
    protected void release(boolean finished) {
        super.release(finished);
        // Clearing after release drops any buffers the codec never took.
        dataQueue.clear();
    }

    /**
     * Thin wrapper over an unbounded LinkedBlockingQueue: offer never blocks or refuses, and poll
     * waits up to 100 ms.
     */
    private static class DataQueue<T> {
        BlockingQueue<T> queue = new LinkedBlockingQueue<>();

        public void offer(T data) {
            queue.offer(data);
        }

        public T poll() {
            try {
                return queue.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // An interrupt is treated like a timeout: the poll returns null.
                e.printStackTrace();
            }
            return null;
        }

        public void clear() {
            queue.clear();
        }
    }
}
