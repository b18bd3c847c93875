/*
 * Single-pass Gaussian blur limited to the time window of its effect. onInit loads the blur vertex
 * and fragment shaders from app resources and turns on blur mode before the base init runs. Timing
 * and drawing come from TimedEffectFilter.
 */
package com.bytedance.game.geditor.render.filter;

import com.bytedance.game.geditor.api.effect.GGaussianBlurEffect;
import com.bytedance.game.geditor.config.GMediaEditorConfig;
import com.bytedance.game.geditor.egl.GlHelper;

public class GaussianBlurFilter extends TimedEffectFilter {

    private GGaussianBlurEffect blurEffect;

    public GaussianBlurFilter(GGaussianBlurEffect effect, long baseTimeUs) {
        super(effect, baseTimeUs);
        this.blurEffect = effect;
    }

    @Override
    protected void onInit() {
        setVertexShader(GlHelper.loadShaderSource(GMediaEditorConfig.INSTANCE.getAppContext().getResources(), "vertex/gaussianBlur.vert"));
        setFragmentShader(GlHelper.loadShaderSource(GMediaEditorConfig.INSTANCE.getAppContext().getResources(), "fragment/gaussianBlur.frag"));
        setBlurEnabled(true);
        super.onInit();
    }

}
