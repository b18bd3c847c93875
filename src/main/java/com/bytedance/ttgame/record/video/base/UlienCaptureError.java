/*
 * Error codes for the frame capture on the game's render thread. Each code has a fixed
 * description, and an error can be written to and read from a Parcel. create(int) fills the
 * message from code2desc; the constructors keep whatever message they are given, which may be
 * null.
 */
package com.bytedance.ttgame.record.video.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.ttgame.record.video.UlienError;

/**
 * Errors of the frame capture on the game's render thread.
 */
public class UlienCaptureError extends UlienError implements Parcelable {
    public static final int ERROR_CAPTURE_INIT_FAILED = 101;//初始化抓屏失败
    public static final int ERROR_GLES_VERSION_UNSUPPORTED = 103;//OpenGL ES版本低于3.0
    public static final int ERROR_CAPTURE_FRAME_FAILED = 105;//抓取画面时发生错误
    public static final int ERROR_HARDWARE_BUFFER_FAILED = 110;//创建或配置HardwareBuffer失败

    /**
     * Leaves message null; use create(int) to get the code's description.
     */
    public UlienCaptureError(int code) {
        super(code);
    }

    public UlienCaptureError(int code, String message) {
        super(code, message);
    }

    public static UlienCaptureError create(int code) {
        return new UlienCaptureError(code, code2desc(code));
    }

    public static UlienCaptureError create(int code, String message) {
        return new UlienCaptureError(code, message);
    }

    /**
     * Each known code maps to its own text. Any other code, such as 999, gets the undefined-code
     * prefix with 999 appended.
     */
    public static String code2desc(int code) {
        switch (code) {
            case ERROR_CAPTURE_INIT_FAILED:
                return "初始化抓屏失败";
            case ERROR_GLES_VERSION_UNSUPPORTED:
                return "OpenGL ES版本过低";
            case ERROR_CAPTURE_FRAME_FAILED:
                return "抓取画面失败";
            case ERROR_HARDWARE_BUFFER_FAILED:
                return "HardwareBuffer不可用";
            default:
                return "未定义错误码:" + code;
        }
    }

    @Override
    public String toString() {
        return "CaptureError{code=" + code + ", message='" + message + "', eventTimeNs=" + eventTimeNs + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match createFromParcel: code, message, then event time.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeLong(eventTimeNs);
    }

    public static final Parcelable.Creator<UlienCaptureError> CREATOR = new Parcelable.Creator<UlienCaptureError>() {
        @Override
        public UlienCaptureError createFromParcel(Parcel in) {
            // The constructor stamps the current time, so the parcelled time is written over it
            // afterwards. This keeps the time recorded when the error was created.
            UlienCaptureError error = new UlienCaptureError(in.readInt(), in.readString());
            error.eventTimeNs = in.readLong();
            return error;
        }

        @Override
        public UlienCaptureError[] newArray(int size) {
            return new UlienCaptureError[size];
        }
    };
}
