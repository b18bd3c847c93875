/*
 * Holds the timing, placement and effect settings of one editor layer, built either from a sticker
 * or from a video clip. RenderLayer reads it to decide when the layer is visible and which effects
 * to apply. Stickers carry angle and offsets, while video clips leave those at zero and set
 * isVideoAsset.
 */
package com.bytedance.game.geditor.render.layer;

import com.bytedance.game.geditor.api.GScaleType;
import com.bytedance.game.geditor.api.effect.IBaseEffect;
import com.bytedance.game.geditor.model.inner.InnerSticker;
import com.bytedance.game.geditor.model.inner.InnerVideoClip;

import java.util.List;

public class LayerModel {
    /**
     * Visibility window bounds, compared directly against the pts passed to isShowingAt, with both
     * ends inclusive.
     */
    public long startShowPTS = 0;
    public long endShowPTS = 0;

    public float angle = 0;

    public int offsetX = 0;
    public int offsetY = 0;

    public List<IBaseEffect> effectList;

    public GScaleType scaleType;

    public boolean isVideoAsset = false;

    public InnerSticker sticker;
    public InnerVideoClip videoClip;

    @Override
    public String toString() {
        return "LayerModel{" +
                "startShowPTS=" + startShowPTS +
                ", endShowPTS=" + endShowPTS +
                ", angle=" + angle +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                ", effectList=" + effectList +
                ", scaleType=" + scaleType +
                ", isVideoAsset=" + isVideoAsset +
                ", mSticker=" + sticker +
                ", mVideoClip=" + videoClip +
                '}';
    }

    /**
     * Inclusive on both ends: with start 1000 and end 5000, both 1000 and 5000 return true, while
     * 999 and 5001 return false.
     */
    public boolean isShowingAt(long ptsUS) {
        return (ptsUS >= startShowPTS && ptsUS <= endShowPTS);
    }

    public static LayerModel fromSticker(InnerSticker sticker) {
        LayerModel layerModel = new LayerModel();
        layerModel.sticker = sticker;
        layerModel.angle = sticker.getAngle();
        layerModel.startShowPTS = sticker.getStartShowPts();
        layerModel.endShowPTS = sticker.getEndShowPts();
        layerModel.offsetX = sticker.getOffsetX();
        layerModel.offsetY = sticker.getOffsetY();
        layerModel.effectList = sticker.getEffectList();
        layerModel.scaleType = sticker.getScaleType();
        return layerModel;
    }

    /**
     * Takes only timing, effects and scale type from the clip, so angle and offsets stay 0;
     * isVideoAsset makes RenderLayer pick the effect-chain renderer.
     */
    public static LayerModel fromVideoClip(InnerVideoClip videoClip) {
        LayerModel layerModel = new LayerModel();
        layerModel.videoClip = videoClip;
        layerModel.startShowPTS = videoClip.getStartShowPts();
        layerModel.endShowPTS = videoClip.getEndShowPts();
        layerModel.effectList = videoClip.getEffectList();
        layerModel.scaleType = videoClip.getScaleType();
        layerModel.isVideoAsset = true;
        return layerModel;
    }
}
