/*
 * Defines recording failure codes and an error object that carries a code, a message and an event
 * timestamp. Instances are built through the create factories and can be passed across processes
 * as a Parcelable. create(int) fills the message from code2desc, while the other factories take a
 * caller message, optionally followed by a stack trace. writeToParcel and the CREATOR's readError
 * must keep the same field order: code, message, eventTimeNs.
 */
package com.bytedance.ttgame.record.video.codec;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bytedance.ttgame.record.video.UlienError;

public class UlienRecordError extends UlienError implements Parcelable {
    /**
     * Codes are grouped by hundreds: 1xx for GL program and video encoding, 2xx for audio, 3xx for
     * encoders and the muxer, and 5xx for the output file and waits. code2desc maps each code to a
     * fixed description.
     */
    public static final int ERROR_CREATE_PROGRAM_FAILED = 102;//创建OpenGLES Program失败
    public static final int ERROR_UNEXPECTED_ERROR_IN_VIDEO_ENCODING = 104;//视频编码过程中发生了异常
    public static final int ERROR_START_AUDIO_REC_FAIL = 201;//开始音频录制失败
    public static final int ERROR_AUDIO_ENCODE_ERROR = 202;//音频编码异常
    /**
     * IVideoEncoderCore.create posts this code on the EventBus, and then throws, when it finds
     * neither a hardware encoder nor any other encoder for the video MIME type.
     */
    public static final int ERROR_ENCODER_NOT_FOUND = 302;//编码器未找到
    public static final int ERROR_ENCODER_CREATE_FAILED = 303;//创建编码器失败
    public static final int ERROR_UNEXPECTED_ENCODING_STATUS = 304;//编码过程中出现未知状态
    public static final int ERROR_UNEXPECTED_EOS = 305;//编码器流结束时状态异常
    public static final int ERROR_MUXER_CREATE_FAILED = 306;//创建音视频合成器失败
    public static final int ERROR_MUXER_RELEASE_FAILED = 307;//关闭音视频合成器失败
    public static final int ERROR_INVALID_FILE_PATH = 500;//无效的视频保存文件路径
    public static final int ERROR_FILE_EXISTS = 501;//视频保存文件已存在
    public static final int ERROR_WAIT_CAPTURE_RESULT_TIMEOUT = 502;//等待录制结果超时
    public static final int ERROR_WAIT_PROCESS_TIMEOUT = 503;//等待处理超时

    public UlienRecordError(int code) {
        super(code);
    }

    public UlienRecordError(int code, String msg) {
        super(code, msg);
    }

    /**
     * The message comes from code2desc, so a code without a case there still gets a message that
     * ends with the numeric code instead of failing.
     */
    public static UlienRecordError create(int code) {
        String desc = code2desc(code);
        return new UlienRecordError(code, desc);
    }

    public static UlienRecordError create(int code, String msg) {
        return new UlienRecordError(code, msg);
    }

    /**
     * The full stack trace of e is appended after a comma, so the message can span many lines; the
     * throwable object itself is not kept.
     */
    public static UlienRecordError create(int code, String msg, Throwable e) {
        String stack = Log.getStackTraceString(e);
        String forwardMsg = msg + ", " + stack;
        return new UlienRecordError(code, forwardMsg);
    }

    @Override
    public String toString() {
        return  "RecordError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", eventTimeNs='" + eventTimeNs + '\'' +
                '}';
    }

    /**
     * A plain switch lookup whose default branch builds a fallback text that includes the code, so
     * the result is never empty.
     */
    public static String code2desc(int code) {
        String ret = "";
        switch (code) {
            case ERROR_CREATE_PROGRAM_FAILED:
                ret = "创建GLProgram失败";
                break;
            case ERROR_UNEXPECTED_ERROR_IN_VIDEO_ENCODING:
                ret = "视频编码错误";
                break;
            case ERROR_START_AUDIO_REC_FAIL:
                ret = "开始音频录制失败";
                break;
            case ERROR_AUDIO_ENCODE_ERROR:
                ret = "音频编码错误";
                break;
            case ERROR_ENCODER_NOT_FOUND:
                ret = "设备不支持所需编码器";
                break;
            case ERROR_ENCODER_CREATE_FAILED:
                ret = "配置编码器失败";
                break;
            case ERROR_UNEXPECTED_ENCODING_STATUS:
                ret = "编码时中发生错误";
                break;
            case ERROR_UNEXPECTED_EOS:
                ret = "编码时收到异常EOS";
                break;
            case ERROR_MUXER_CREATE_FAILED:
                ret = "创建音视频容器失败";
                break;
            case ERROR_MUXER_RELEASE_FAILED:
                ret = "释放MediaMuxer失败";
                break;
            case ERROR_INVALID_FILE_PATH:
                ret = "无效文件路径";
                break;
            case ERROR_FILE_EXISTS:
                ret = "文件已存在";
                break;
            case ERROR_WAIT_CAPTURE_RESULT_TIMEOUT:
                ret = "等待录制结果超时";
                break;
            case ERROR_WAIT_PROCESS_TIMEOUT:
                ret = "等待处理超时";
                break;
            default:
                ret = "未定义错误码:" + code;
                break;
        }
        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeLong(eventTimeNs);
    }

    public static final Parcelable.Creator<UlienRecordError> CREATOR = new Parcelable.Creator<UlienRecordError>() {

        public UlienRecordError createFromParcel(Parcel in) {
            return readError(in);
        }

        public UlienRecordError[] newArray(int size) {
            return createErrorArray(size);
        }

        // Builds the error with the code-only constructor and then sets message and eventTimeNs
        // from the parcel, so the restored error keeps the sender's timestamp.
        public UlienRecordError readError(Parcel in) {
            UlienRecordError error = new UlienRecordError(in.readInt());
            error.message = in.readString();
            error.eventTimeNs = in.readLong();
            return error;
        }

        public UlienRecordError[] createErrorArray(int size) {
            return new UlienRecordError[size];
        }
    };
}
