/*
 * Draws a still image sticker. load decodes the file into a bitmap and takes the displayed size
 * from the requested image size, or from the bitmap's size, scaled by the display ratio. It then
 * sets up the inherited program with a fit matrix for the scale type, uploads the bitmap into a
 * new texture and recycles the bitmap. Drawing and release come from StickerLayer.
 */
package com.bytedance.game.geditor.render.asset.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.TypedValue;

import com.bytedance.game.geditor.api.source.visual.GImageSticker;
import com.bytedance.game.geditor.egl.GlHelper;
import com.bytedance.game.geditor.egl.GlMatrixUtils;
import com.bytedance.game.geditor.egl.TransformMatrices;
import com.bytedance.game.geditor.model.inner.InnerSticker;

public class ImageStickerLayer extends StickerLayer {
    public static final String TAG3 = "ImageLayer";

    private final GImageSticker sticker;

    public ImageStickerLayer(InnerSticker model) {
        super(model);

        sticker = (GImageSticker) model.getSticker();
    }

    /**
     * With inScaled false, the decoder does not rescale for screen density, so the bitmap keeps
     * the file's pixel size.
     */
    private Bitmap loadBitmap(String assetPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        TypedValue typedValue = new TypedValue();
        opts.inTargetDensity = typedValue.density;
        opts.inScaled = false;
        return BitmapFactory.decodeFile(assetPath, opts);
    }

    @Override
    public boolean load() {
        Bitmap bitmap = loadBitmap(sticker.getFilePath());
        // decodeFile returns null when the file can't be decoded. prepare then releases the layer.
        if (bitmap == null) {
            return false;
        }

        stickerWidth = sticker.getImageWidth();
        stickerHeight = sticker.getImageHeight();

        // If either requested dimension is missing, both fall back to the bitmap's own size.
        if (stickerWidth <= 0 || stickerHeight <= 0) {
            stickerWidth = bitmap.getWidth();
            stickerHeight = bitmap.getHeight();
        }

        // 应用显示比例
        stickerWidth = (int) (stickerWidth * model.getDisplayRatio());
        // The int cast truncates. For example, 333x200 at ratio 1.5 gives 499x300.
        stickerHeight = (int) (stickerHeight * model.getDisplayRatio());
        setSize(stickerWidth, stickerHeight);
        setSourceSize(stickerWidth, stickerHeight);

        // setup program
        program.setSize(bitmap.getWidth(), bitmap.getHeight());
        program.setSourceSize(stickerWidth, stickerHeight);
        program.setTexCoords(GlMatrixUtils.getTexCoordsFlipped());
        TransformMatrices transformMatrices = new TransformMatrices();
        // The matrix maps the bitmap's size into the sticker size according to the scale type,
        // such as center crop.
        float[] mvp = GlMatrixUtils.computeFitMatrix(sticker.getScaleType(), bitmap.getWidth(), bitmap.getHeight(), stickerWidth, stickerHeight);
        transformMatrices.setProjectionMatrix(mvp);
        program.setMvpMatrix(transformMatrices.getMvpMatrix());

        textureId = GlHelper.createTexture(false);

        // texImage2D
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        program.setTextureId(textureId);

        // The pixels now live in the texture, so the bitmap is freed at once.
        bitmap.recycle();
        return true;
    }

}
