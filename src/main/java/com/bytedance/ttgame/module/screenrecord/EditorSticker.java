package com.bytedance.ttgame.module.screenrecord;

import com.google.gson.annotations.SerializedName;

/**
 * Where a sticker of a local edit sits: its anchor point (fractions of its own size) placed at a
 * position (fractions of the video), its width a scale of the video's width.
 */
public abstract class EditorSticker extends EditorPlacement {
    @SerializedName("scale")
    private float scale = 1f;
    @SerializedName("anchor_x")
    private float anchorX;
    @SerializedName("anchor_y")
    private float anchorY;
    @SerializedName("position_x")
    private float positionX;
    @SerializedName("position_y")
    private float positionY;

    public float getScale() {
        return scale;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }
}
