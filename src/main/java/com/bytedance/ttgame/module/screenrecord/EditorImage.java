package com.bytedance.ttgame.module.screenrecord;

import com.google.gson.annotations.SerializedName;

/** A picture sticker of a local edit. */
public class EditorImage extends EditorSticker {
    @SerializedName("url")
    private String url = "";

    @Override
    protected String sourceUrl() {
        return url;
    }

    public String getUrl() {
        return url;
    }
}
