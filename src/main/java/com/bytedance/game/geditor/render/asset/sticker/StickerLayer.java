/*
 * Holds the load-and-draw flow shared by the sticker layers. init builds the program, choosing an
 * alpha shader when an image sticker is translucent. prepare calls the subclass load once; if load
 * fails, it releases the layer. Each draw runs the updateFrame hook and then draws the texture
 * into a viewport the size of the sticker, using premultiplied-alpha blending, and restores the
 * previous viewport afterwards. release frees the program and the texture.
 */
package com.bytedance.game.geditor.render.asset.sticker;

import android.opengl.GLES20;

import com.bytedance.game.geditor.api.source.visual.GImageSticker;
import com.bytedance.game.geditor.egl.GlHelper;
import com.bytedance.game.geditor.model.inner.InnerSticker;
import com.bytedance.game.geditor.render.base.BaseLayer;
import com.bytedance.game.geditor.render.base.BaseRenderer;

/**
 * 贴纸图层基类：图片/文字/GIF 等共用的加载与渲染流程。
 *
 * <p>流程：{@link #prepare} → {@link #load}（子类）→ {@link #draw}（每帧时間轴驱动）。
 */
public abstract class StickerLayer extends BaseLayer {

    public static final String TAG = "AbsSticker";
    protected final InnerSticker model;
    /**
     * Created in init and configured by the subclasses' load, so init has to run before prepare.
     */
    protected BaseRenderer program;
    /**
     * Reused on every draw to save and restore the caller's viewport.
     */
    private final int[] savedViewport = new int[4];

    protected int stickerWidth = 0;
    protected int stickerHeight = 0;

    public StickerLayer(InnerSticker model) {
        this.model = model;
    }

    @Override
    public void init() {
        super.init();
        // Only image stickers carry an alpha value; all other stickers are drawn opaque. For
        // example, an alpha of 0.5 switches to the alpha fragment shader with color (0, 0, 0,
        // 0.5).
        float alpha = model.getSticker() instanceof GImageSticker ? ((GImageSticker) model.getSticker()).getAlpha() : 1.0f;
        if (alpha != 1.0f) {
            BaseRenderer baseRenderer = new BaseRenderer("vertex/base.vert", "fragment/baseAlphaTexture.frag");
            baseRenderer.setColor(new float[]{0.f, 0.f, 0.f, alpha});
            this.program = baseRenderer;
        } else {
            this.program = new BaseRenderer();
        }
        program.init();
    }

    @Override
    public void release() {
        super.release();
        program.release();
        releaseTexture();
    }

    @Override
    public boolean prepare() {
        if (released) {
            return false;
        }

        // A texture id other than -1 means the layer is already loaded, so a repeated prepare does
        // not load again. A failed load releases the layer and returns false.
        if (textureId != -1 || load()) {
            return true;
        }
        release();
        return false;
    }

    /**
     * 加载贴纸素材，子类实现（如读取 Bitmap/创建文字纹理）。
     */
    public abstract boolean load();

    @Override
    public void draw(long timeUs) {
        super.draw(timeUs);
        updateFrame(timeUs);
        drawTexture(timeUs);
    }

    /**
     * Per-frame hook that runs before the texture is drawn. It does nothing here; the GIF layer
     * uses it to change frames.
     */
    protected void updateFrame(long timeUs) {

    }

    private void releaseTexture() {
        if (textureId != -1) {
            GlHelper.deleteTexture(textureId);
            textureId = -1;
        }
    }

    private void drawTexture(long timeUs) {
        // save viewport
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);

        // render texture
        GLES20.glViewport(0, 0, this.stickerWidth, this.stickerHeight);

        // blend state
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source pixels are added unscaled over the destination scaled by 1 - srcAlpha, which
        // assumes the texture's colors are premultiplied by alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);

        // Blending is switched off again straight after this draw, so it does not carry over to
        // other layers.
        program.draw(timeUs);
        GLES20.glDisable(GLES20.GL_BLEND);

        // restore viewport
        GLES20.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
    }
}
