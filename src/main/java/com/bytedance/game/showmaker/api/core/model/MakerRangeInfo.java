/*
 * Serializable description of one cut: start and end times, output path, and an optional alias id
 * and highlight name.
 */
package com.bytedance.game.showmaker.api.core.model;

import java.io.Serializable;

public class MakerRangeInfo implements Serializable {

    public float startTimeS;
    public float endTimeS;
    public String outPath;
    public String aliasId;
    public String highlightName;

    /**
     * Leaves aliasId and highlightName null; neither constructor checks that the start precedes
     * the end.
     */
    public MakerRangeInfo(float startTimeS, float endTimeS, String outPath) {
        this.startTimeS = startTimeS;
        this.endTimeS = endTimeS;
        this.outPath = outPath;
    }

    public MakerRangeInfo(float startTimeS, float endTimeS, String outPath,String aliasId,String highlightName) {
        this.startTimeS = startTimeS;
        this.endTimeS = endTimeS;
        this.outPath = outPath;
        this.aliasId = aliasId;
        this.highlightName = highlightName;
    }
}
