/*
 * Draws one layer either directly or, when it has effects, in two stages. First the layer texture
 * is drawn through a plain BaseRenderer into an offscreen framebuffer at source resolution. Then
 * that framebuffer's texture is drawn by an AnimatedLayerFilter. Calls are passed on to the inner
 * renderers in the order init, setSourceSize, setTextureId, setSize, draw and release, and
 * effectFilter and renderTarget are either both set or both null.
 */
package com.bytedance.game.geditor.render.filter;

import android.opengl.GLES20;

import com.bytedance.game.geditor.api.GScaleType;
import com.bytedance.game.geditor.api.effect.IBaseEffect;
import com.bytedance.game.geditor.egl.FramebufferRenderTarget;
import com.bytedance.game.geditor.egl.GlMatrixUtils;
import com.bytedance.game.geditor.egl.RenderTarget;
import com.bytedance.game.geditor.egl.TransformMatrices;
import com.bytedance.game.geditor.render.base.BaseLayer;
import com.bytedance.game.geditor.render.base.BaseRenderer;
import com.bytedance.game.geditor.render.layer.LayerModel;

import java.util.List;

public class EffectChainFilter extends BaseLayer {

    private final BaseRenderer baseFilter;
    private BaseRenderer effectFilter = null;
    private RenderTarget renderTarget = null;
    private final GScaleType scaleType;

    public EffectChainFilter(LayerModel layer, List<IBaseEffect> effects) {
        scaleType = layer.scaleType;
        // Null or empty effects create no effect filter or render target, so draw() draws directly.
        if (effects != null && !effects.isEmpty()) {
            effectFilter = new AnimatedLayerFilter(layer, effects);
            renderTarget = new FramebufferRenderTarget();
        }
        baseFilter = new BaseRenderer();
    }

    @Override
    public void init() {
        super.init();
        if (effectFilter != null) {
            effectFilter.init();
        }
        baseFilter.init();
    }

    @Override
    public void setSourceSize(int width, int height) {
        super.setSourceSize(width, height);
        if (effectFilter != null) {
            effectFilter.setSourceSize(width, height);
        }
        baseFilter.setSourceSize(width, height);
    }

    @Override
    public void setTextureId(int textureId) {
        // Only the base renderer takes the layer texture; the effect filter is given the offscreen
        // texture in draw instead.
        super.setTextureId(textureId);
        baseFilter.setTextureId(textureId);
    }

    @Override
    public void setSize(int width, int height) {
        // Runs only when the size changes. The fit matrix uses the source size stored by
        // setSourceSize, so that call should come first.
        if (this.width != width || this.height != height) {
            super.setSize(width, height);
            TransformMatrices transformObject = new TransformMatrices();
            transformObject.setProjectionMatrix(GlMatrixUtils.computeFitMatrix(scaleType, this.width, this.height, sourceWidth, sourceHeight));
            baseFilter.setVertexMatrix(transformObject.getMvpMatrix());
            baseFilter.setSize(this.width, this.height);
            if (effectFilter != null) {
                // The offscreen target and the effect filter are sized to the source, not to the
                // output.
                renderTarget.setSize(sourceWidth, sourceHeight);
                effectFilter.setSize(sourceWidth, sourceHeight);
            }
        }
    }

    @Override
    public void draw(long timeUs) {
        if (effectFilter != null) {
            // Draw the base layer offscreen, then run the effects on its texture
            renderTarget.setup();
            // Clearing to transparent black leaves uncovered pixels at zero alpha, so the later
            // premultiplied blend in the effect filter adds nothing there.
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            baseFilter.draw(timeUs);
            renderTarget.unbind();
            effectFilter.setTextureId(renderTarget.getTexture());
            effectFilter.draw(timeUs);
        } else {
            baseFilter.draw(timeUs);
        }
    }

    @Override
    public void release() {
        super.release();
        baseFilter.release();
        if (effectFilter != null) {
            effectFilter.release();
            renderTarget.release();
        }
    }

}
