/*
 * Defines recording progress event codes and an event object carrying a code, a description, an
 * optional data string and a timestamp. The event is Parcelable so it can be passed across
 * processes. create looks the description up in code2desc, while data stays null until a caller
 * sets it. writeToParcel and readEvent share one field order.
 */
package com.bytedance.ttgame.record.video.codec;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.ttgame.record.video.UlienEvent;

public class UlienRecordEvent extends UlienEvent implements Parcelable {
    public static final int EVENT_START_ENCODING_VIDEO = 2;
    public static final int EVENT_ENCODING_VIDEO_END = 4;
    public static final int EVENT_VIDEO_ENCODING_FIRST_FRAME = 5;

    /**
     * Deprecated codes still have descriptions in code2desc, so events that use them still get
     * readable text.
     */
    @Deprecated
    public static final int EVENT_START_ENCODING_AUDIO = 6;
    @Deprecated
    public static final int EVENT_ENCODING_AUDIO_END = 8;
    public static final int EVENT_GAME_STATE_CHANGED = 10;//游戏画面阻塞或恢复

    public static final int EVENT_CAPTURED_RESULT = 200;//游戏的录制结果

    public String describe;
    public String data;
    public long eventTimeNs;

    /**
     * Stamps eventTimeNs with System.nanoTime, a monotonic clock, so event times can be compared
     * with each other but not with wall-clock time.
     */
    public UlienRecordEvent(int code, String desc) {
        super(code);
        describe = desc;
        eventTimeNs = System.nanoTime();
    }

    /**
     * Leaves describe and data null and eventTimeNs zero. readEvent uses this constructor and then
     * fills all three from the parcel.
     */
    public UlienRecordEvent(int code) {
        super(code);
    }

    public static UlienRecordEvent create(int code) {
        String desc = code2desc(code);
        return new UlienRecordEvent(code, desc);
    }

    @Override
    public String toString() {
        return "RecordEvent{" +
                "code=" + code +
                ", describe='" + describe + '\'' +
                ", data='" + data + '\'' +
                ", eventTimeNs='" + eventTimeNs + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(describe);
        dest.writeString(data);
        dest.writeLong(eventTimeNs);
    }

    /**
     * Unlike the error codes, an unknown event code maps to an empty string rather than a fallback
     * text with the number.
     */
    public static String code2desc(int code) {
        switch (code) {
            case EVENT_START_ENCODING_VIDEO:
                return "开始视频编码";
            case EVENT_ENCODING_VIDEO_END:
                return "视频编码完成";
            case EVENT_VIDEO_ENCODING_FIRST_FRAME:
                return "视频第一帧";
            case EVENT_START_ENCODING_AUDIO:
                return "开始音频编码";
            case EVENT_ENCODING_AUDIO_END:
                return "音频编码完成";
            case EVENT_CAPTURED_RESULT:
                return "录制结果";
            case EVENT_GAME_STATE_CHANGED:
                return "GAME BLOCKED OR RESUMED";
            default:
                return "";
        }
    }

    public static final Parcelable.Creator<UlienRecordEvent> CREATOR = new Parcelable.Creator<UlienRecordEvent>() {
        public UlienRecordEvent createFromParcel(Parcel in) {
            return readEvent(in);
        }

        public UlienRecordEvent[] newArray(int size) {
            return createEventArray(size);
        }

        public UlienRecordEvent readEvent(Parcel in) {
            UlienRecordEvent event = new UlienRecordEvent(in.readInt());
            event.describe = in.readString();
            event.data = in.readString();
            event.eventTimeNs = in.readLong();
            return event;
        }

        public UlienRecordEvent[] createEventArray(int size) {
            return new UlienRecordEvent[size];
        }
    };
}
