/*
 * Negative integer error codes for the editing pipeline, grouped in bands by stage: -1000 to -1005
 * for cancel, general, input, config, muxer and audio output, -1100s for decoders, -1200s for
 * encoders, -1300 for EGL re-rendering and -1400s for FFmpeg steps, plus a lookup that turns a
 * code into a short Chinese message.
 */
package com.bytedance.game.geditor.api;

public class ProcessorErrorCode {
    /**
     * 作为视频重新渲染的错误
     */
    public static final int ERROR_EGL = -1300;
    /**
     * FFmpeg命令执行错误
     */
    public static final int ERROR_FFMPEG_AUDIO_MIX = -1400;
    /**
     * Failure of the FFmpeg audio-video mux step; toMsg gives it a generic FFmpeg message rather
     * than a mux-specific one.
     */
    public static final int ERROR_FFMPEG_AV_MUX = -1401;
    /**
     * 音视频Encode错误
     */
    public static final int ERROR_CREATE_VIDEO_ENCODER = -1200;
    /**
     * Encoding failed after the video encoder existed, as opposed to -1200, which marks failure to
     * create it.
     */
    public static final int ERROR_VIDEO_ENCODER = -1201;
    /**
     * 音视频Decoder解码错误
     */
    public static final int ERROR_CREATE_VIDEO_DECODER = -1100;
    public static final int ERROR_CREATE_AUDIO_DECODER = -1101;
    /**
     * Unlike -1100 and -1101, which mark decoder creation failures, -1102 and -1103 mark errors
     * raised while decoding.
     */
    public static final int ERROR_VIDEO_DECODER = -1102;
    public static final int ERROR_AUDIO_DECODER = -1103;
    /**
     * AudioTracker音频输出错误
     */
    public static final int ERROR_AUDIO_TRACKER = -1005;
    /**
     * Media Muxer视频混合错误
     */
    public static final int ERROR_MEDIA_MUXER = -1004;
    /**
     * 配置资源错误
     */
    public static final int ERROR_CONFIG = -1003;
    /**
     * 文件解析错误
     */
    public static final int ERROR_INVALID_FILE_PATH = -1002;
    /**
     * 其他错误
     */
    public static final int ERROR_OTHER = -1001;
    /**
     * 取消错误
     */
    public static final int CANCEL = -1000;


    /**
     * Maps a code to a fixed Chinese description through a switch that has one case for each of
     * the fifteen constants above; any other value, including 0 or a positive number, matches no
     * case and leaves the empty string from the first line, so the result is never null.
     */
    public static String toMsg(int code){
        String msg = "";
        switch (code){
            case CANCEL:
                msg = "取消编辑";
                break;
            case ERROR_OTHER:
                msg = "其他错误";
                break;
            case ERROR_INVALID_FILE_PATH:
                msg = "解析原始文件错误";
                break;
            case ERROR_CONFIG:
                msg = "配置片段信息错误";
                break;
            case ERROR_MEDIA_MUXER:
                msg = "MediaMuxer出错";
                break;
            case ERROR_AUDIO_TRACKER:
                msg = "AudioTracker出错";
                break;
            case ERROR_CREATE_VIDEO_DECODER:
                msg = "视频解码器创建失败";
                break;
            case ERROR_CREATE_AUDIO_DECODER:
                msg = "音频解码器创建失败";
                break;
            case ERROR_VIDEO_DECODER:
                msg = "视频解码出错";
                break;
            case ERROR_AUDIO_DECODER:
                msg = "音频解码出错";
                break;
            case ERROR_CREATE_VIDEO_ENCODER:
                msg = "创建视频编码器出错";
                break;
            case ERROR_VIDEO_ENCODER:
                msg = "视频编码出错";
                break;
            // The mux code shares the generic FFmpeg message, while the audio-mix code below has
            // its own wording.
            case ERROR_FFMPEG_AV_MUX:
                msg = "FFmpeg处理错误";
                break;
            case ERROR_EGL:
                msg = "重渲染错误";
                break;
            case ERROR_FFMPEG_AUDIO_MIX:
                msg = "音频混音错误";
                break;
        }
        return msg;
    }
}
