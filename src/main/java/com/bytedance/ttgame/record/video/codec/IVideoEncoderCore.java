package com.bytedance.ttgame.record.video.codec;

import android.graphics.Point;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.bytedance.gamerecord.ulien.common.MediaMuxerWrapper;
import com.bytedance.gamerecord.ulien.utils.EventBus;
import com.bytedance.ttgame.record.video.SettingsManager;
import com.bytedance.ttgame.record.video.utils.UlienLog;

/**
 * Surface-input video encoder.
 */
public interface IVideoEncoderCore {
    String TAG = "IVideoEncoderCore";

    //key of codec type
    String KEY_CODEC_TYPE = "codec_type";

    //default mime type of video
    String MIME_TYPE = "video/avc";

    //interval of i-frame, 1 means the i-frame will be sent every 1 seconds
    int IFRAME_INTERVAL = 1;

    /**
     * Returns a video encoder object.
     * @param mediaMuxer muxer of audio and video
     * @param quality quality level
     * @param width source width
     * @param height source height
     * @param fps source fps
     * @return The video encoder
     */
    static IVideoEncoderCore create(MediaMuxerWrapper mediaMuxer, Quality quality, int width, int height, int fps) {
        // The returned Point is the one shared field of this Quality constant, so read x and y
        // before anything else calls getIdealSize on the same level.
        Point idealSize = quality.getIdealSize(width, height);
        MediaCodecInfo codecInfo = CodecUtils.findHardwareEncoder(MIME_TYPE, idealSize.x, idealSize.y, fps);
        MediaFormat format;

        //compatible mode
        if (codecInfo == null) {
            // Reached when no hardware encoder accepts the ideal size at this fps; take any
            // encoder for the mime type and fit the params to its capabilities.
            codecInfo = CodecUtils.findEncoderByMimeType(MIME_TYPE);

            //no encoder found, give up
            if (codecInfo == null) {
                UlienLog.e(TAG, "Not found encoder:" + MIME_TYPE);
                UlienRecordError error = UlienRecordError.create(UlienRecordError.ERROR_ENCODER_NOT_FOUND);
                EventBus.getInstance().post(error);
                // The error goes out on the EventBus before the throw, so listeners hear of it
                // even if the caller catches the exception.
                throw new RuntimeException("Not found encoder:" + MIME_TYPE);
            }

            //normalize video params
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MIME_TYPE);

            // params holds width, height and fps in that order, and the bit rate is computed from
            // these adjusted values rather than the ideal ones.
            int[] params = CodecUtils.calculateCompatibleSize(capabilities, idealSize.x, idealSize.y, fps);
            format = MediaFormat.createVideoFormat(MIME_TYPE, params[0], params[1]);
            format.setInteger(MediaFormat.KEY_BIT_RATE, quality.calculateBitRate(params[0], params[1], params[2]));
            format.setInteger(MediaFormat.KEY_FRAME_RATE, params[2]);

        } else {
            //hardware encoder mode
            format = MediaFormat.createVideoFormat(MIME_TYPE, idealSize.x, idealSize.y);

            int bitRate = quality.calculateBitRate(idealSize.x, idealSize.y, fps);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        }

        // Surface color format means frames arrive through getInputSurface, not through input byte
        // buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        //use async encoder on android 6.0 or greater.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && SettingsManager.enableAsyncEncoder) {
            return new VideoAsyncEncoder(mediaMuxer, codecInfo, format);
        } else {
            return new VideoEncoder(mediaMuxer, codecInfo, format);
        }
    }

    /**
     * Returns the encoder's input surface.
     */
    Surface getInputSurface();

    /**
     * Extracts pending data from the encoder.
     */
    void drainEncoder(boolean endOfStream);
}
