package com.bytedance.ttgame.module.screenrecord;

import com.google.gson.annotations.SerializedName;

/** A video of a local edit: a cut of the recording (videoIndex) or a clip to download, with its volume, speed and scale. */
public class EditorVideo extends EditorItem {
    @SerializedName("url")
    private String url = "";
    @SerializedName("video_source")
    private int videoSource;
    @SerializedName("video_index")
    private int videoIndex;
    @SerializedName("volume")
    private float volume = 1f;
    @SerializedName("speed")
    private float speed = 1f;
    @SerializedName("scale")
    private float scale = 1f;

    @Override
    protected String sourceUrl() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public int getVideoSource() {
        return videoSource;
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    public float getVolume() {
        return volume;
    }

    public float getSpeed() {
        return speed;
    }

    public float getScale() {
        return scale;
    }
}
