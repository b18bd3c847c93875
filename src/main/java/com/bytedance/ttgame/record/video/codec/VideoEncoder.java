/*
 * Wraps a MediaCodec video encoder that takes frames through an input Surface and writes its
 * encoded output into a shared MediaMuxerWrapper. The constructor creates, configures and starts
 * the codec by name, reporting the outcome and releasing the codec if a step throws. Callers
 * render into getInputSurface and call drainEncoder repeatedly, passing true on the final call.
 * drainEncoder adds the video track when the output format arrives, writes samples, requests extra
 * sync frames based on SettingsManager.customKeyFrameIntervalUs, and releases the codec once the
 * end-of-stream buffer is seen. Progress and errors are posted to EventBus.
 */
package com.bytedance.ttgame.record.video.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import com.bytedance.gamerecord.ulien.common.MediaMuxerWrapper;
import com.bytedance.gamerecord.ulien.utils.EventBus;
import com.bytedance.gamerecord.ulien.utils.GameRecordEvents;
import com.bytedance.gamerecord.ulien.utils.MonitorEvent;
import com.bytedance.ttgame.record.video.SettingsManager;
import com.bytedance.ttgame.record.video.utils.UlienLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

public class VideoEncoder implements IVideoEncoderCore {
    private static final String TAG = "VideoEncoderCore";
    /**
     * Waits at most 1 ms for each dequeueOutputBuffer call.
     */
    private static final int DEFAULT_TIMEOUT_US = 1000;

    /**
     * Key-frame states: NONE becomes PENDING when the interval is exceeded, REQUESTED after
     * setParameters, and NONE again when a key frame arrives. REQUESTED stops repeat requests
     * while the encoder catches up.
     */
    private static final int KEY_FRAME_NONE = 0;
    private static final int KEY_FRAME_PENDING = 1;
    private static final int KEY_FRAME_REQUESTED = 2;

    private MediaCodec codec;
    private Surface inputSurface;
    private final MediaMuxerWrapper muxer;

    private int timeoutUs = DEFAULT_TIMEOUT_US;

    //MediaCodec.BufferInfo is reused to reduce GC
    private final MediaCodec.BufferInfo bufferInfo;
    /**
     * Stays negative until the muxer accepts the track; samples are written only while it is
     * non-negative.
     */
    private int trackIndex = -1;

    //Whether the recording start event has been posted
    private final AtomicBoolean muxerStarted = new AtomicBoolean(false);
    /**
     * Set once the end-of-stream buffer is seen; later drains then return at once.
     */
    private boolean endOfStream = false;

    /**
     * -1 until the first key frame, which keeps the interval check off until then.
     */
    private long lastKeyFrameTimeUs = -1;
    private int keyFrameState = KEY_FRAME_NONE;
    /**
     * Reused for every sync-frame request and cleared before each use.
     */
    private final Bundle syncParams = new Bundle();

    /**
     * Lombok's SneakyThrows lets the checked exception from createByCodecName be rethrown without
     * a throws clause.
     */
    @SneakyThrows
    VideoEncoder(MediaMuxerWrapper muxer, MediaCodecInfo encoderInfo, MediaFormat format) {
        this.muxer = muxer;

        bufferInfo = new MediaCodec.BufferInfo();

        UlienLog.d(TAG, "format:" + format.toString());
        GameRecordEvents.customEvent("ulien_create_video_encoder").addCategoryParam("codec_name", encoderInfo.getName())
                .addCategoryParam("codec_type", TAG)
                .addCategoryParam("hardware_accel", CodecUtils.isHardwareEncoder(encoderInfo))
                .addExtraParam("codec_format", format.toString()).toJson();

        // On failure it reports the error, posts ERROR_ENCODER_CREATE_FAILED, releases any
        // half-built codec and rethrows.
        try {
            codec = MediaCodec.createByCodecName(encoderInfo.getName());
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            GameRecordEvents.sdkEvent("createByCodecName")
                    .put("result", 0).report();
        } catch (Exception e) {
            GameRecordEvents.sdkEvent("createByCodecName").put("result", -1).put("message", e.getMessage()).report();
            UlienRecordError error = UlienRecordError.create(UlienRecordError.ERROR_ENCODER_CREATE_FAILED, e.getMessage(), e);
            EventBus.getInstance().post(error);
            if (codec != null) {
                codec.release();
                codec = null;
            }
            throw e;
        }

        // The input surface must be created after configure and before start; a failure here
        // releases the codec without posting an error.
        try {
            inputSurface = codec.createInputSurface();
            codec.start();
        } catch (Exception e) {
            codec.release();
            codec = null;
            throw e;
        }
    }

    @Override
    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Synchronized and idempotent. Release, clearing the field and reporting happen even when stop
     * throws, and that exception still propagates with its message recorded.
     */
    public synchronized void release() {
        if (codec != null) {
            UlienLog.d(TAG, "releasing video encoder object");
            MonitorEvent event = GameRecordEvents.sdkEvent("releaseVideoEncoder");
            try {
                codec.stop();
            } catch (Exception e) {
                event.put("message",e.getMessage());
                throw e;
            } finally {
                codec.release();
                codec = null;
                event.report();
            }
        }
    }

    //Writes the encoded output to the muxer; with endOfStream it signals EOS and drains until the last buffer
    @Override
    public void drainEncoder(boolean endOfStream) {
        if (codec == null) return;
        if (this.endOfStream) {
            return;
        }
        if (endOfStream) {
            UlienLog.d(TAG, "sending EOS to encoder");
            // With surface input, end of stream is signalled on the codec rather than through an
            // input buffer.
            codec.signalEndOfInputStream();
        }

        MediaCodec mediaCodec = codec;

        MediaCodec.BufferInfo bufferInfo = this.bufferInfo;

        ByteBuffer[] encoderOutputBuffers = mediaCodec.getOutputBuffers();
        while (true) {
            // Cleared so fields left from the previous buffer cannot leak into this one.
            bufferInfo.set(0, 0, 0, 0);
            int index = mediaCodec.dequeueOutputBuffer(bufferInfo, timeoutUs);

            // Without end of stream, an empty queue ends this drain; with it, the loop keeps
            // polling until the end-of-stream buffer arrives.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = mediaCodec.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = mediaCodec.getOutputFormat();

                MonitorEvent event = GameRecordEvents.sdkEvent("codec_output_format_changed")
                        .put("codec_format", newFormat.toString());
                // A second format change after the muxer started throws, unless the settings list
                // "format_changed_twice" for this event, in which case the change is skipped and
                // no second track is added.
                if (muxer.isStarted()) {
                    boolean ignoreFormatChanged = CodecUtils.isIgnoredCodecError("codec_output_format_changed", "format_changed_twice");
                    event.put("ignore_error", ignoreFormatChanged);
                    event.report();
                    if (!ignoreFormatChanged) {
                        throw new RuntimeException("format_changed_twice");
                    } else {
                        UlienLog.d(TAG, "ignore encoder output format changed");
                        continue;
                    }
                }
                event.report();

                UlienLog.d(TAG, "encoder output format changed: " + newFormat);

                trackIndex = muxer.addTrack(newFormat);

                //After adding the video, start the multiplexer
                if (trackIndex >= 0) {
                    // ensureStarted is called here and again before every write, so samples are
                    // written only into a started muxer.
                    muxer.ensureStarted();
                    // The start event is posted once per encoder, on the first accepted track.
                    if (!muxerStarted.get()) {
                        muxerStarted.set(true);
                        EventBus.getInstance().post(UlienRecordEvent.create(UlienRecordEvent.EVENT_START_ENCODING_VIDEO));
                    }
                } else {
                    UlienLog.w(TAG, "media muxer has been start!");
                }
            } else if (index < 0) {
                UlienLog.w(TAG, "unexpected result from encoder.dequeueOutputBuffer:" + index);
                //ignore data
            } else {
                ByteBuffer buffer = encoderOutputBuffers[index];
                if (buffer == null) {
                    throw new RuntimeException("encoderOutputBuffer " + index + " was null");
                }

                // Example: with a 2,000,000 µs interval and the last key frame at 1,000,000 µs, a
                // non-key frame at 3,100,000 µs is 2,100,000 µs apart, so a sync frame is
                // requested after this drain.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                    lastKeyFrameTimeUs = bufferInfo.presentationTimeUs;
                    keyFrameState = KEY_FRAME_NONE;
                } else {
                    final long iFrameIntervalUs = SettingsManager.customKeyFrameIntervalUs;
                    final long timeUs = bufferInfo.presentationTimeUs;
                    if (keyFrameState == KEY_FRAME_NONE
                            && lastKeyFrameTimeUs != -1
                            && iFrameIntervalUs > 0
                            && (timeUs - lastKeyFrameTimeUs) > iFrameIntervalUs) {
                        keyFrameState = KEY_FRAME_PENDING;
                    }
                }
                //Codec config buffers are not written as samples
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    UlienLog.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    // A zero size skips the write below while still returning the buffer to the
                    // codec.
                    bufferInfo.size = 0;
                }

                //After adding the video, start the multiplexer
                if (bufferInfo.size != 0) {
                    // Samples arriving before the track was added are dropped.
                    if (muxer.ensureStarted() && trackIndex >= 0) {
                        //Adjust the position and limit of bytebuffer to read only the part of the video
                        ((Buffer) buffer).position(bufferInfo.offset);
                        ((Buffer) buffer).limit(bufferInfo.offset + bufferInfo.size);
                        muxer.writeSampleData(trackIndex, buffer, bufferInfo);
                    }
                }

                //Free bytebuffer
                mediaCodec.releaseOutputBuffer(index, false);

                // Both outcomes mark the stream ended and stop the loop: an end requested by the
                // caller posts the end event with the output path, and an unrequested end posts
                // ERROR_UNEXPECTED_EOS.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    this.endOfStream = true;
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
                    break;
                }
            }
        }
        // The codec is released only after the drain loop, so no output buffer is dequeued from a
        // released codec; a pending key frame is requested at most once per drain.
        if (this.endOfStream) {
            release();
        } else if (keyFrameState == KEY_FRAME_PENDING) {
            requestSyncFrame();
        }

    }

    /**
     * Asks the running encoder to emit a sync frame soon; does nothing once the codec is released.
     */
    private void requestSyncFrame() {
        if (codec != null) {
            syncParams.clear();
            syncParams.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            codec.setParameters(syncParams);
            keyFrameState = KEY_FRAME_REQUESTED;
        }
    }
}
