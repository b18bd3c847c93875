/*
 * Capture events, each with three extra fields. create fills in the description, the poster sets
 * the free-form data string, and the constructor stamps the creation time. They can be written to
 * and read from a Parcel.
 */
package com.bytedance.ttgame.record.video.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.ttgame.record.video.UlienEvent;

/**
 * Events of the frame capture; 1 = the capture stopped (data: the releasing thread's id).
 */
public class UlienCaptureEvent extends UlienEvent implements Parcelable {
    public static final int EVENT_CAPTURE_STOPPED = 1;

    public String describe;
    public String data;
    public long eventTimeNs;

    public UlienCaptureEvent(int code) {
        super(code);
        eventTimeNs = System.nanoTime();
    }

    /**
     * Only code 1 gets a description; every other code gets an empty one. The plain constructor
     * leaves describe null.
     */
    public static UlienCaptureEvent create(int code) {
        UlienCaptureEvent event = new UlienCaptureEvent(code);
        event.describe = code == EVENT_CAPTURE_STOPPED ? "抓屏结束" : "";
        return event;
    }

    @Override
    public String toString() {
        return "CaptureEvent{code=" + code + ", describe='" + describe + "', data='" + data + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (code, describe, data, event time) must match createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(describe);
        dest.writeString(data);
        dest.writeLong(eventTimeNs);
    }

    public static final Parcelable.Creator<UlienCaptureEvent> CREATOR = new Parcelable.Creator<UlienCaptureEvent>() {
        @Override
        public UlienCaptureEvent createFromParcel(Parcel in) {
            // The constructor stamps the current time, so the parcelled event time replaces it
            // after the two strings are read.
            UlienCaptureEvent event = new UlienCaptureEvent(in.readInt());
            event.describe = in.readString();
            event.data = in.readString();
            event.eventTimeNs = in.readLong();
            return event;
        }

        @Override
        public UlienCaptureEvent[] newArray(int size) {
            return new UlienCaptureEvent[size];
        }
    };
}
