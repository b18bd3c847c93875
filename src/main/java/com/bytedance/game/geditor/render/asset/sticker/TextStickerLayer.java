/*
 * Draws a text sticker. The text is laid out with StaticLayout into an ARGB bitmap, with an
 * optional stroke pass drawn under the fill, and the bitmap is uploaded as the sticker texture.
 * buildLayout turns the sticker's settings into a TextPaint (shadow, color, size, font, stroke)
 * and picks the wrapping width. load sizes both the layer and the program from the bitmap, so no
 * fit matrix is needed.
 */
package com.bytedance.game.geditor.render.asset.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.bytedance.game.geditor.api.source.visual.GTextSticker;
import com.bytedance.game.geditor.egl.GlHelper;
import com.bytedance.game.geditor.egl.GlMatrixUtils;
import com.bytedance.game.geditor.model.inner.InnerSticker;
import com.bytedance.game.geditor.util.EditorLog;
import com.bytedance.game.geditor.util.PointConverter;

public class TextStickerLayer extends StickerLayer {
    public static final String TAG4 = "TextLayer";

    private final GTextSticker textSticker;

    public TextStickerLayer(InnerSticker model) {
        super(model);

        textSticker = (GTextSticker) model.getSticker();
    }

    public Bitmap renderTextBitmap() {
        long time = System.currentTimeMillis();
        // The fill layout sets the size of the bitmap. The stroke layout below is drawn onto the
        // same canvas.
        StaticLayout textLayout = buildLayout(textSticker, null);

        Bitmap bitmap = Bitmap.createBitmap(textLayout.getWidth(), textLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Clears no paint flags and adds anti-aliasing and bitmap filtering to everything drawn on
        // this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // The stroke is drawn first, so the fill pass on top covers its inner half and leaves a
        // visible outline.
        if (textSticker.getTextStyle() == Paint.Style.FILL_AND_STROKE) {
            StaticLayout strokeLayout = buildLayout(textSticker, Paint.Style.FILL_AND_STROKE);
            strokeLayout.draw(canvas);
        }

        textLayout.draw(canvas);
        time = System.currentTimeMillis() - time;
        EditorLog.INSTANCE.debug("draw text tp bitmap cost time: " + time + " ms, size: " + bitmap.getByteCount() + " byte");
        return bitmap;
    }

    public static StaticLayout buildLayout(GTextSticker textSticker, Paint.Style style) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);

        GTextSticker.TextShadow textShadow = textSticker.getTextShadow();
        if (textShadow != null) {
            try {
                // If the shadow color can't be parsed, the shadow is skipped and the text is still
                // drawn.
                textPaint.setShadowLayer(textShadow.getShadowRadius(), textShadow.getShadowDx(), textShadow.getShadowDy(), Color.parseColor(textShadow.getShadowColor()));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // All text is drawn with fake bold, whatever the sticker's settings.
        textPaint.setFakeBoldText(true);

        try {
            // If the color can't be parsed, the paint keeps its default color.
            textPaint.setColor(Color.parseColor(textSticker.getTextColor()));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if (textSticker.getTextSize() > 0) {
            // The size in points is multiplied by the display ratio and then converted to pixels.
            // A size of zero or less keeps the paint's default size.
            textPaint.setTextSize(PointConverter.INSTANCE.pointsToPixels((float) (textSticker.getTextSize() * textSticker.getDisplayRatio())));
        }

        try {
            Typeface typeface;
            // A font file path takes precedence over a family name. If neither is set, or loading
            // throws, the default typeface is used.
            if (!TextUtils.isEmpty(textSticker.getFontPath())) {
                typeface = Typeface.createFromFile(textSticker.getFontPath());
            } else if (!TextUtils.isEmpty(textSticker.getFontFamilyName())) {
                typeface = Typeface.create(textSticker.getFontFamilyName(), Typeface.NORMAL);
            } else {
                typeface = null;
            }

            if (typeface != null) {
                textPaint.setTypeface(typeface);
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Only the stroke pass gets here. It switches the paint to STROKE and uses the stroke
        // color, falling back to black when that color can't be parsed. A negative width becomes
        // 1.
        if (style == Paint.Style.FILL_AND_STROKE) {
            textPaint.setStyle(Paint.Style.STROKE);

            int color = Color.BLACK;
            try {
                color = Color.parseColor(textSticker.getTextStrokeColor());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            textPaint.setColor(color);

            float strokeWidth = textSticker.getTextStrokeWidth();
            if (strokeWidth < 0) {
                strokeWidth = 1;
            }
            textPaint.setStrokeWidth(strokeWidth);
        }

        // An unset width is measured as the widest line, split on newlines, plus 1 and truncated.
        // For example, lines measuring 20.4 and 41.7 give 21 and 42, so the width is 42. A width
        // that is set is scaled by the display ratio instead.
        int textWidth = textSticker.getTextWidth();
        if (textWidth <= 0) {
            String[] split = textSticker.getText().split("\n");
            for (String element : split) {
                float lineWidth = textPaint.measureText(element);
                int widthInt = (int) (lineWidth + 1);
                if (widthInt > textWidth) {
                    textWidth = widthInt;
                }
            }
        } else {
            textWidth = (int) (textWidth * textSticker.getDisplayRatio());
        }

        // Uses single line spacing with no extra spacing and no font padding, so the layout's
        // height is just the stacked line heights.
        StaticLayout textLayout = new StaticLayout(textSticker.getText(), textPaint, textWidth,
                textSticker.getTextAlignmentModel().toLayoutAlign(), 1.0f, 0.0f, false);
        return textLayout;
    }

    @Override
    public boolean load() {
        Bitmap bmp = renderTextBitmap();
        if (bmp == null) {
            return false;
        }

        // The display ratio is already applied in buildLayout, so the bitmap's size is used as it
        // is.
        stickerWidth = bmp.getWidth();
        stickerHeight = bmp.getHeight();

        setSize(stickerWidth, stickerHeight);
        setSourceSize(stickerWidth, stickerHeight);

        // setup program
        program.setSize(stickerWidth, stickerHeight);
        program.setSourceSize(stickerWidth, stickerHeight);
        program.setTexCoords(GlMatrixUtils.getTexCoordsFlipped());

        // The texImage2D call below writes into the texture bound to GL_TEXTURE_2D, so it must
        // follow this call.
        textureId = GlHelper.createTexture(false);

        // img texImage2D
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        program.setTextureId(textureId);

        // The texture now holds the pixels, so the bitmap is freed.
        bmp.recycle();
        return true;
    }
}
