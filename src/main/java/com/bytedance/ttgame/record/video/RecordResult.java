package com.bytedance.ttgame.record.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.gamerecord.ulien.utils.EventBus;
import com.bytedance.ttgame.record.video.codec.UlienRecordEvent;

/**
 * The video side's result. It is over once the encoder reports the end of the stream (event 4,
 * whose data is the output file); the first error recorded becomes the result code. The first
 * check of an over result posts event 200, which hands the result to the recorder's listener.
 */
public class RecordResult implements Parcelable {
    private int resultCode = 0;
    private boolean over;
    private boolean checked;
    private String mainFilePath;
    private long durationUs;
    private long writeDataSize;

    public RecordResult() {
    }

    public void recordCaptureEventResult(int code, String data) {
        if (code == UlienRecordEvent.EVENT_ENCODING_VIDEO_END) {
            mainFilePath = data;
            over = true;
        }
    }

    public void recordError(UlienError error) {
        if (error != null && resultCode == 0) {
            resultCode = error.code;
        }
    }

    public boolean hasCheckedCallBackResult() {
        return checked;
    }

    /** Checks the result once it is over (or at once when forced) and posts event 200. */
    public void checkCallBackResult(boolean force, long durationUs, long writeDataSize) {
        if (checked || (!force && !over)) {
            return;
        }
        checked = true;
        this.durationUs = durationUs;
        this.writeDataSize = writeDataSize;
        EventBus.getInstance().post(UlienRecordEvent.create(UlienRecordEvent.EVENT_CAPTURED_RESULT));
    }

    public boolean isOver() {
        return over;
    }

    public boolean isSuccess() {
        return over && resultCode == 0 && mainFilePath != null;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMainFilePath() {
        return mainFilePath;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public long getWriteDataSize() {
        return writeDataSize;
    }

    @Override
    public String toString() {
        return "RecordResult{code=" + resultCode + ", over=" + over + ", path=" + mainFilePath
                + ", durationUs=" + durationUs + ", bytes=" + writeDataSize + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeInt(over ? 1 : 0);
        dest.writeInt(checked ? 1 : 0);
        dest.writeString(mainFilePath);
        dest.writeLong(durationUs);
        dest.writeLong(writeDataSize);
    }

    public static final Parcelable.Creator<RecordResult> CREATOR = new Parcelable.Creator<RecordResult>() {
        @Override
        public RecordResult createFromParcel(Parcel in) {
            RecordResult result = new RecordResult();
            result.resultCode = in.readInt();
            result.over = in.readInt() != 0;
            result.checked = in.readInt() != 0;
            result.mainFilePath = in.readString();
            result.durationUs = in.readLong();
            result.writeDataSize = in.readLong();
            return result;
        }

        @Override
        public RecordResult[] newArray(int size) {
            return new RecordResult[size];
        }
    };
}
