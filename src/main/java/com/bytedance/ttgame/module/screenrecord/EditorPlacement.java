package com.bytedance.ttgame.module.screenrecord;

import com.google.gson.annotations.SerializedName;

/**
 * When an item of a local edit shows: from a point of one video cell (index and percent, or an
 * offset in ms when timeOffset is set) to a point of another.
 */
public abstract class EditorPlacement extends EditorItem {
    @SerializedName("start_cell")
    private int startCell = -1;
    @SerializedName("end_cell")
    private int endCell = -1;
    @SerializedName("start_percent")
    private float startPercent = -1f;
    @SerializedName("end_percent")
    private float endPercent = -1f;
    @SerializedName("time_offset")
    private boolean timeOffset;
    @SerializedName("start_offset")
    private long startOffset;
    @SerializedName("end_offset")
    private long endOffset;

    public int getStartCell() {
        return startCell;
    }

    public int getEndCell() {
        return endCell;
    }

    public float getStartPercent() {
        return startPercent;
    }

    public float getEndPercent() {
        return endPercent;
    }

    public boolean getTimeOffset() {
        return timeOffset;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }
}
