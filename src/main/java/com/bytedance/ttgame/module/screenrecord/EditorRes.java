package com.bytedance.ttgame.module.screenrecord;

import com.google.gson.annotations.SerializedName;

/** The local editor's resource zip as the server describes it: where to get it, its version time and size. */
public class EditorRes {
    @SerializedName("url")
    private String url = "";
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("size")
    private long size;

    public String getUrl() {
        return url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getSize() {
        return size;
    }
}
