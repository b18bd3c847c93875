/*
 * Draws one timed layer in three stages: content renders into an offscreen target, gray and
 * Gaussian blur filters run over that texture in turn, and a final renderer applies the simple
 * transform effects. setSourceSize must run after init and before draw or release, since it
 * creates the target, filters and renderer. Leaving the model's window after a first draw releases
 * the layer and reports true to the listener, while a failed content prepare reports false.
 */
package com.bytedance.game.geditor.render.layer;

import android.opengl.GLES20;

import com.bytedance.game.geditor.api.effect.EffectType;
import com.bytedance.game.geditor.api.effect.GGaussianBlurEffect;
import com.bytedance.game.geditor.api.effect.GGrayEffect;
import com.bytedance.game.geditor.api.effect.IBaseEffect;
import com.bytedance.game.geditor.egl.FramebufferRenderTarget;
import com.bytedance.game.geditor.egl.PingPongFramebuffer;
import com.bytedance.game.geditor.egl.RenderTarget;
import com.bytedance.game.geditor.model.LayerListener;
import com.bytedance.game.geditor.render.base.BaseLayer;
import com.bytedance.game.geditor.render.base.Layer;
import com.bytedance.game.geditor.render.filter.AnimatedLayerFilter;
import com.bytedance.game.geditor.render.filter.EffectChainFilter;
import com.bytedance.game.geditor.render.filter.GrayFilter;
import com.bytedance.game.geditor.render.filter.TimedFilter;
import com.bytedance.game.geditor.render.filter.TwoPassBlurFilter;
import com.bytedance.game.geditor.util.EditorLog;

import java.util.ArrayList;
import java.util.List;

public class RenderLayer extends BaseLayer {
    public static final String TAG = "RenderLayer";

    public final LayerModel model;
    /**
     * When false, draw past endShowPTS does nothing instead of releasing the layer; a seek outside
     * the window still finishes it.
     */
    public boolean autoStop = true;
    public final Layer content;
    private final LayerListener listener;
    private final List<TimedFilter> filters;
    private Layer renderer;
    /**
     * Set on the first draw inside the window; finish releases only after this, so a layer never
     * drawn is not released by seek or by draw running past the end.
     */
    private boolean started = false;

    protected RenderTarget renderTarget;

    public RenderLayer(Layer content, LayerModel model, LayerListener listener) {
        this.model = model;
        this.content = content;
        this.listener = listener;
        this.filters = new ArrayList<>();
    }

    @Override
    public void init() {
        super.init();
        this.content.init();
    }

    @Override
    public void setSourceSize(int width, int height) {
        super.setSourceSize(width, height);
        this.content.setSourceSize(width, height);

        List<IBaseEffect> transformEffects = new ArrayList<>();
        List<IBaseEffect> effects = new ArrayList<>();

        // effectList must be non-null here. Effect types marked as simple transforms go to the
        // final renderer, and all others are candidates for offscreen filters.
        for (IBaseEffect effect : model.effectList) {
            if (effect.getEffectType().isSimpleTransform()) {
                transformEffects.add(effect);
            } else {
                effects.add(effect);
            }
        }

        // Only GRAY and GAUSSIAN_BLUR become filters, and any other non-transform type is dropped.
        // Each filter is given model.startShowPTS as its time base.
        for (IBaseEffect effect : effects) {
            if (effect.getEffectType() == EffectType.GRAY) {
                GrayFilter grayFilter = new GrayFilter(((GGrayEffect) effect), model.startShowPTS);
                grayFilter.init();
                this.filters.add(grayFilter);
            } else if (effect.getEffectType() == EffectType.GAUSSIAN_BLUR) {
                TwoPassBlurFilter blurFilter = new TwoPassBlurFilter((GGaussianBlurEffect) effect, false, model.startShowPTS);
                blurFilter.init();
                this.filters.add(blurFilter);
            }
        }

        // With no filters one plain framebuffer is enough. With filters, each pass samples the
        // target's current texture while drawing into the same target, so a ping-pong framebuffer
        // is used.
        if (filters.isEmpty()) {
            renderTarget = new FramebufferRenderTarget();
        } else {
            renderTarget = new PingPongFramebuffer();
        }

        if (!model.isVideoAsset) {
            renderer = new AnimatedLayerFilter(model, transformEffects);
        } else {
            renderer = new EffectChainFilter(model, transformEffects);
        }
        renderer.init();
        renderer.setSourceSize(width, height);
    }

    @Override
    public void seek(long ptsUS) {
        EditorLog.INSTANCE.info(TAG + " " + this + " call seek: " + ptsUS + ", startPTS: " + model.startShowPTS + ", endPTS: " + model.endShowPTS);
        if (model.isShowingAt(ptsUS)) {
            content.seek(ptsUS);
        } else {
            finish();
        }
    }

    @Override
    public void draw(long ptsUS) {
        super.draw(ptsUS);
        if (model.isShowingAt(ptsUS)) {
            started = true;
            // If the content cannot prepare this frame, it is released and the listener hears
            // false, and nothing is drawn.
            if (!content.prepare()) {
                content.release();
                if (null != listener) {
                    listener.onLayerUpdated(false, this);
                }
                return;
            }

            // The target follows the content size each frame and is cleared to transparent black
            // before the content draws into it.
            renderTarget.setSize(content.getWidth(), content.getHeight());
            renderTarget.setup();
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            content.draw(ptsUS);

            renderTarget.unbind();
            int outTexId = renderTarget.getTexture();
            for (TimedFilter filter : filters) {
                // Filters that are released or inactive at this pts are skipped, so outTexId
                // passes through unchanged.
                if (!filter.isReleased() && filter.isActive(ptsUS)) {
                    renderTarget.setup();
                    GLES20.glClearColor(0, 0, 0, 0);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    filter.setSize(content.getWidth(), content.getHeight());
                    filter.setSourceSize(content.getWidth(), content.getHeight());
                    filter.setTextureId(outTexId);
                    filter.draw(ptsUS);
                    renderTarget.unbind();
                    // A filter may release itself while drawing; its output is then ignored and
                    // the previous texture is kept.
                    if (!filter.isReleased()) {
                        outTexId = renderTarget.getTexture();
                    }
                }
            }

            content.update(ptsUS);

            renderer.setTextureId(outTexId);
            renderer.setSize(content.getWidth(), content.getHeight());
            renderer.draw(ptsUS);
        } else if (ptsUS > model.endShowPTS && autoStop) {
            finish();
        }
    }

    private void finish() {
        if (started) {
            release();
            if (null != listener) {
                listener.onLayerUpdated(true, this);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        renderTarget.release();
        content.release();
        for (Layer filter : filters) {
            filter.release();
        }
        renderer.release();
    }
}
