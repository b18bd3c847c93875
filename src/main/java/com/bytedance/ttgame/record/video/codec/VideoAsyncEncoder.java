/*
 * Runs a MediaCodec video encoder in asynchronous callback mode: frames enter through the input
 * Surface, and encoded buffers arrive in onOutputBufferAvailable on a dedicated looper thread.
 * Those buffers go to the shared AvMuxer only after onOutputFormatChanged has added a track.
 * drainEncoder only records the end-of-stream intent and signals EOS to the codec; the codec's
 * final EOS buffer then triggers releaseEncoder, which stops and releases the codec and quits the
 * looper through ReleaseHandler. Between key frames, the output callback measures elapsed
 * presentation time and asks for a sync frame once a configured interval is exceeded. Results and
 * failures are posted on the EventBus.
 */
package com.bytedance.ttgame.record.video.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.bytedance.gamerecord.ulien.common.AvMuxer;
import com.bytedance.gamerecord.ulien.utils.EventBus;
import com.bytedance.gamerecord.ulien.utils.GameRecordEvents;
import com.bytedance.gamerecord.ulien.utils.MonitorEvent;
import com.bytedance.ttgame.record.video.SettingsManager;
import com.bytedance.ttgame.record.video.utils.LooperThread;
import com.bytedance.ttgame.record.video.utils.UlienLog;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

/**
 * media encoder for video
 */
public class VideoAsyncEncoder
        extends MediaCodec.Callback
        implements IVideoEncoderCore {
    private final static String TAG = "VideoAsyncEncoderCore";
    private final ReleaseHandler handler;
    private final AvMuxer muxer;
    private final Surface inputSurface;
    private MediaCodec codec;
    /**
     * Stays -1 until onOutputFormatChanged gets a track from the muxer; samples are skipped while
     * it is negative.
     */
    private int trackIndex = -1;
    /**
     * Guarantees EVENT_START_ENCODING_VIDEO is posted at most once, even if the output format
     * changes again.
     */
    private final AtomicBoolean muxerStarted = new AtomicBoolean(false);
    /**
     * Set by drainEncoder; when the EOS buffer arrives, it decides between the normal end event
     * and ERROR_UNEXPECTED_EOS.
     */
    private boolean endOfStream;
    /**
     * Set when the codec emits its EOS buffer; after that, both drainEncoder and the output
     * callback return immediately.
     */
    private boolean streamEnded = false;
    /**
     * -1 means no key frame has been seen yet, so no sync frame is requested before the first real
     * key frame.
     */
    private long lastKeyFrameTimeUs = -1;
    /**
     * Cycles IDLE -> KEYFRAME_PENDING (interval exceeded) -> SYNC_REQUESTED (parameters sent) ->
     * IDLE (next key frame), so only one request is outstanding at a time.
     */
    private int keyFrameState = STATE_IDLE;
    // parameters bundle for request sync frame.
    private final Bundle syncParams = new Bundle();

    private final static int STATE_IDLE = 0;
    private final static int STATE_KEYFRAME_PENDING = 1;
    private final static int STATE_SYNC_REQUESTED = 2;

    /**
     * SneakyThrows lets checked exceptions such as the IOException from createByCodecName escape
     * without a throws clause.
     */
    @SneakyThrows
    VideoAsyncEncoder(AvMuxer muxer, MediaCodecInfo videoCodecInfo, MediaFormat format) {
        this.muxer = muxer;
        UlienLog.d(TAG, "format:" + format.toString());
        GameRecordEvents.customEvent("ulien_create_video_encoder")
                .addCategoryParam("codec_name", videoCodecInfo.getName())
                .addCategoryParam("codec_type", TAG)
                .addCategoryParam("hardware_accel", CodecUtils.isHardwareEncoder(videoCodecInfo))
                .addExtraParam("codec_format", format.toString())
                .toJson();
        LooperThread looperThread = new LooperThread("GL_Encode_Thread");
        looperThread.start();
        try {
            looperThread.waitUntilReady(); //wait handler ready to get looper
            codec = MediaCodec.createByCodecName(videoCodecInfo.getName());
            handler = new ReleaseHandler(looperThread.looper());
            // In async mode the callback must be set before configure; the callbacks then run on
            // the looper thread, not the caller's thread.
            codec.setCallback(this, handler);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            GameRecordEvents.sdkEvent("createByCodecName").put("result", 0).report();
        } catch (Exception e) {
            GameRecordEvents.sdkEvent("createByCodecName")
                    .put("result", -1)
                    .put("message", e.getMessage())
                    .report();
            UlienRecordError error = UlienRecordError.create(UlienRecordError.ERROR_ENCODER_CREATE_FAILED, e.getMessage(), e);
            EventBus.getInstance().post(error);
            if (codec != null) {
                codec.release();
                codec = null;
            }
            Looper looper = looperThread.looper();
            if (looper != null) {
                looper.quitSafely();
            }
            throw e;
        }
        // Get a Surface we can use for input, then start the encoder.
        try {
            // The MediaCodec rules require createInputSurface to come after configure and before
            // start.
            inputSurface = codec.createInputSurface();
            codec.start();
        } catch (Exception e) {
            codec.release();
            codec = null;
            looperThread.looper().quitSafely();
            throw e;
        }
    }

    @Override
    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Synchronized because it is reached from the codec callback thread (EOS or error) as well as
     * from outside callers. Release sits in finally, so it runs even when stop throws; the codec
     * is then nulled, so later calls only re-request the looper quit.
     */
    public synchronized void releaseEncoder() {
        if (codec != null) {
            UlienLog.d(TAG, "releasing video encoder object");
            MonitorEvent event = GameRecordEvents.sdkEvent("releaseVideoEncoder");
            try {
                codec.stop();
            } catch (Exception e) {
                event.put("message", e.getMessage());
                handler.requestRelease();
                throw e;
            } finally {
                codec.release();
                codec = null;
                event.report();
            }
        }
        // Quitting the looper last ends the callback thread; requestRelease first clears any
        // queued messages.
        handler.requestRelease();
    }

    /**
     * Does no draining itself, because output is pushed through onOutputBufferAvailable; it only
     * remembers the flag and, for Surface input, signals end of input.
     */
    @Override
    public void drainEncoder(boolean endOfStream) {
        if (codec == null) {
            return;
        }
        if (streamEnded) {
            return;
        }
        this.endOfStream = endOfStream;
        if (endOfStream) {
            UlienLog.d(TAG, "sending EOS to encoder");
            codec.signalEndOfInputStream();
        }
    }

    private void requestSyncFrame() {
        // Reads the field once into a local, so a concurrent releaseEncoder nulling it cannot
        // cause a null dereference between the check and the call.
        MediaCodec codec = this.codec;
        if (codec != null) {
            syncParams.clear();
            // The reusable bundle is cleared and refilled on each call; the value 0 is passed with
            // the sync-frame request key.
            syncParams.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            codec.setParameters(syncParams);
            keyFrameState = STATE_SYNC_REQUESTED;
        }
    }

    /**
     * Input comes from the Surface, so input buffers are never filled; the callback only logs.
     */
    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        UlienLog.d(TAG, "onInputBufferAvailable " + index);
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int encoderOutputBufferIndex, MediaCodec.BufferInfo bufferInfo) {
        if (this.codec == null) {
            return;
        }
        if (streamEnded) {
            return;
        }
        // A negative index is not expected in callback mode; it is logged and the buffer handling
        // is skipped.
        if (encoderOutputBufferIndex < 0) {
            UlienLog.w(TAG, "unexpected result from encoder.dequeueOutputBuffer:" + encoderOutputBufferIndex);
        } else { // encoderOutputBufferIndex >= 0
            ByteBuffer encoderOutputBuffer = codec.getOutputBuffer(encoderOutputBufferIndex);
            if (encoderOutputBuffer == null) {
                throw new RuntimeException("encoderOutputBuffer " + encoderOutputBufferIndex + " was null");
            }

            // A key frame resets the interval clock. Example: with an interval of 2,000,000 us and
            // the last key frame at 1,000,000, a frame at 3,100,000 (gap 2,100,000) sets
            // KEYFRAME_PENDING, while a frame at exactly 3,000,000 does not, because the
            // comparison is strict. An interval of 0 or less disables the check.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                lastKeyFrameTimeUs = bufferInfo.presentationTimeUs;
                keyFrameState = STATE_IDLE;
            } else {
                long customKeyFrameIntervalUs = SettingsManager.customKeyFrameIntervalUs;
                long timeDevUs = bufferInfo.presentationTimeUs;
                if (keyFrameState == STATE_IDLE && lastKeyFrameTimeUs != -1 && customKeyFrameIntervalUs > 0 &&
                        timeDevUs - lastKeyFrameTimeUs > customKeyFrameIntervalUs) {
                    keyFrameState = STATE_KEYFRAME_PENDING;
                }
            }

            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                /* SPS or PPS, which should be passed by MediaFormat. */
                UlienLog.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                // Zeroing the size keeps codec-config data out of the samples; the muxer gets it
                // through the format passed to addTrack.
                bufferInfo.size = 0;
            }

            if (bufferInfo.size != 0) {
                // If the muxer cannot start or no track exists yet, the sample is dropped, but the
                // buffer is still returned to the codec below.
                if (this.muxer.ensureStarted()) {
                    if (trackIndex >= 0) {
                        // Position and limit confine the write to the valid bytes that the codec
                        // reported.
                        encoderOutputBuffer.position(bufferInfo.offset);
                        encoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        this.muxer.writeSampleData(trackIndex, encoderOutputBuffer, bufferInfo);
                    }
                }
            }

            // Every buffer with a non-negative index is returned to the codec, or the encoder
            // would run out of output buffers.
            this.codec.releaseOutputBuffer(encoderOutputBufferIndex, false);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                streamEnded = true;
                if (endOfStream) {
                    UlienLog.d(TAG, "end of stream reached");
                    UlienRecordEvent event = UlienRecordEvent.create(UlienRecordEvent.EVENT_ENCODING_VIDEO_END);
                    event.data = muxer.getOutputPath();
                    EventBus.getInstance().post(event);
                } else {
                    UlienLog.w(TAG, "reached end of stream unexpectedly");
                    UlienRecordError error = UlienRecordError.create(UlienRecordError.ERROR_UNEXPECTED_EOS);
                    EventBus.getInstance().post(error);
                }
            }
        }

        // Release happens here on the callback thread once EOS arrives; the pending sync request
        // is sent only while the stream continues.
        if (streamEnded) {
            releaseEncoder();
        } else {
            if (keyFrameState == STATE_KEYFRAME_PENDING) {
                requestSyncFrame();
            }
        }
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        // Release errors are only logged, so an exception is not thrown back into the codec's
        // callback thread; no error event is posted here.
        UlienLog.e(TAG, "media codec error" + e.toString());
        try {
            releaseEncoder();
        } catch (Exception ex) {
            UlienLog.e(TAG, "release after codec error failed" + ex.toString());
        }
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat newFormat) {
        MonitorEvent event = GameRecordEvents.sdkEvent("codec_output_format_changed")
                .put("codec_format", newFormat.toString());
        // A muxer that has already started means this format change came too late to add a track;
        // it throws unless CodecUtils marks the case as ignorable, and if ignored it still tries
        // addTrack.
        if (muxer.isStarted()) {
            boolean isIgnore = CodecUtils.isIgnoredCodecError(
                    "codec_output_format_changed",
                    "format_changed_twice");
            event.put("ignore_error", isIgnore);
            event.report();
            if (!isIgnore) {
                throw new RuntimeException("format_changed_twice");
            }
            UlienLog.d(TAG, "ignore encoder output format changed");
        } else {
            event.report();
        }
        UlienLog.d(TAG, "encoder output format changed: " + newFormat);
        trackIndex = muxer.addTrack(newFormat);
        // A negative track index means the muxer refused the track, and output samples are then
        // skipped.
        if (trackIndex >= 0) {
            muxer.ensureStarted();
            if (!muxerStarted.get()) {
                muxerStarted.set(true);
                EventBus.getInstance().post(UlienRecordEvent.create(UlienRecordEvent.EVENT_START_ENCODING_VIDEO));
            }
        } else {
            UlienLog.w(TAG, "media muxer has been start!");
        }
    }

    /**
     * Bound to the encoder's looper. requestRelease drops all pending callbacks and messages, then
     * queues one quit request, which runs on that looper, so myLooper is the handler's own looper.
     */
    private static class ReleaseHandler extends Handler {
        protected static final int MSG_RELEASE = 2;

        public ReleaseHandler(Looper looper) {
            super(looper);
        }

        public void requestRelease() {
            UlienLog.d(TAG, "notifyRelease.");
            removeCallbacksAndMessages(null);
            sendMessage(obtainMessage(MSG_RELEASE));
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RELEASE) {
                quitLooper();
            }
        }

        protected void quitLooper() {
            Looper.myLooper().quitSafely();
        }
    }
}
