/*
 * Gson fills url and volume from keys of the same names; missing keys keep an empty url and volume
 * 1. EditorItem.filePath names the stored file after this url.
 */
package com.bytedance.ttgame.module.screenrecord;

import com.google.gson.annotations.SerializedName;

/** Background music of a local edit. */
public class EditorBGM extends EditorPlacement {
    @SerializedName("url")
    private String url = "";
    @SerializedName("volume")
    private float volume = 1f;

    @Override
    protected String sourceUrl() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public float getVolume() {
        return volume;
    }
}
