/*
 * Sets up and draws the layer behind the content, choosing one of three modes from the fill info
 * in prepare: an image sticker layer cropped to the source size, a two-pass blur filter fed by the
 * texture given to setTextureId, or a plain color clear. Sizes and, for blur, the input texture
 * must be set before prepare, because prepare copies them into the inner renderer. draw then
 * either hands off to that renderer or clears to the parsed color. release frees the inner
 * renderer.
 */
package com.bytedance.game.geditor.render.asset.background;

import android.graphics.Color;
import android.opengl.GLES20;

import com.bytedance.game.geditor.api.GBackgroundFillType;
import com.bytedance.game.geditor.api.GScaleType;
import com.bytedance.game.geditor.api.effect.GGaussianBlurEffect;
import com.bytedance.game.geditor.api.source.visual.GBackgroundFillInfo;
import com.bytedance.game.geditor.api.source.visual.GImageSticker;
import com.bytedance.game.geditor.model.inner.InnerSticker;
import com.bytedance.game.geditor.render.asset.sticker.ImageStickerLayer;
import com.bytedance.game.geditor.render.base.BaseLayer;
import com.bytedance.game.geditor.render.base.Layer;
import com.bytedance.game.geditor.render.filter.TwoPassBlurFilter;
import com.bytedance.game.geditor.util.EditorLog;

public class BackgroundAsset extends BaseLayer {

    /**
     * Inner layer for the image and blur modes. Null makes draw clear to the stored color instead.
     */
    private Layer renderer = null;
    /**
     * Stays -1 until setTextureId is called. It is handed to the blur filter only inside prepare,
     * so a later setTextureId updates only this field and the base layer.
     */
    private int inputTextureId = -1;
    /**
     * Color components in the 0..1 range used by glClearColor. If color parsing never runs, draw
     * clears to the defaults, which are opaque black.
     */
    private float red = 0f;
    private float green = 0f;
    private float blue = 0f;
    private float alpha = 1f;
    /**
     * Only the blur mode sets this, from the filter. For the other modes it stays null.
     */
    private float[] matrix = null;
    private final GBackgroundFillInfo fillInfo;

    public BackgroundAsset(GBackgroundFillInfo fillInfo) {
        this.fillInfo = fillInfo;
    }

    public float[] getMatrix() {
        return matrix;
    }

    @Override
    public void setSourceSize(int sourceWidth, int sourceHeight) {
        super.setSourceSize(sourceWidth, sourceHeight);
    }

    @Override
    public boolean prepare() {
        // The image is sized to the source size, so with center crop it fills the whole source
        // area.
        if (fillInfo.getBackGroundType() == GBackgroundFillType.IMAGE) {
            GImageSticker sticker = new GImageSticker(fillInfo.getFillImagePath());
            sticker.setScaleType(GScaleType.TYPE_CENTER_CROP);
            sticker.setStartTime(0.0);
            sticker.setDuration(-1.0);

            sticker.setImageWidth(sourceWidth);
            sticker.setImageHeight(sourceHeight);

            renderer = new ImageStickerLayer(new InnerSticker(sticker));
        } else if (fillInfo.getBackGroundType() == GBackgroundFillType.GAUSSIAN_BLUR) {
            // Gaussian blur background
            GGaussianBlurEffect sticker = new GGaussianBlurEffect(0.0, -1.0);
            TwoPassBlurFilter filter = new TwoPassBlurFilter(sticker, true, 0L);
            matrix = filter.getMatrix();
            renderer = filter;
            // The input texture id must already be known at this point, because nothing passes it
            // to the filter afterwards.
            filter.setTextureId(inputTextureId);
        }

        // The inner renderer goes through init, size, source size and then prepare, in that order.
        // If prepare fails, it is released and nulled, and draw falls back to the default opaque
        // black: the color branch below is skipped in that case.
        if (renderer != null) {
            renderer.init();
            renderer.setSize(width, height);
            renderer.setSourceSize(sourceWidth, sourceHeight);
            boolean success = renderer.prepare();
            if (!success) {
                renderer.release();
                renderer = null;
            }
        } else {
            try {
                // parseColor takes forms such as "#AARRGGBB". For example, "#80FF0000" gives alpha
                // 128/255 ≈ 0.502, red 1, green 0 and blue 0. A string that can't be parsed
                // throws, and the catch leaves the defaults in place.
                int colorInt = Color.parseColor(fillInfo.getFillColor());
                alpha = Color.alpha(colorInt) / 255.f;
                red = Color.red(colorInt) / 255.f;
                green = Color.green(colorInt) / 255.f;
                blue = Color.blue(colorInt) / 255.f;
                EditorLog.INSTANCE.debug("VideoBackgroundAsset use color background: "
                        + "fillColor = " + fillInfo.getFillColor() + ", mAlpha = " + alpha + ", mRed = " + red + ", mGreen = " + green + ", mBlue = " + blue);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // Returns true in every case, including when the inner renderer failed and was dropped.
        return true;
    }

    @Override
    public void release() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    @Override
    public void setTextureId(int textureId) {
        super.setTextureId(textureId);
        inputTextureId = textureId;
    }

    @Override
    public void draw(long timeUs) {
        if (renderer != null) {
            renderer.draw(timeUs);
        } else {
            GLES20.glClearColor(red, green, blue, alpha);
            // Clears both the color and depth buffers of whatever target is currently bound.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }
    }
}
