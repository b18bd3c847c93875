package com.bytedance.ttgame.module.screenrecord;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A text sticker of a local edit: its lines, colour (#RRGGBBAA), size and the font to download. */
public class EditorText extends EditorSticker {
    @SerializedName("content")
    private List<String> content = new ArrayList<>();
    @SerializedName("color")
    private String color = "#FFFFFFFF";
    @SerializedName("font_size")
    private float fontSize = 15f;
    @SerializedName("font_url")
    private String fontUrl = "";

    @Override
    protected String sourceUrl() {
        return fontUrl;
    }

    public List<String> getContent() {
        return content;
    }

    public String getColor() {
        return color;
    }

    public float getFontSize() {
        return fontSize;
    }

    public String getFontUrl() {
        return fontUrl;
    }
}
