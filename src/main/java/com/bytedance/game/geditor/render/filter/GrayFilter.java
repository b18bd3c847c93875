/*
 * Grayscale effect timed by TimedEffectFilter; onInit sets only the gray fragment shader, before
 * the base init runs.
 */
package com.bytedance.game.geditor.render.filter;

import com.bytedance.game.geditor.api.effect.GGrayEffect;
import com.bytedance.game.geditor.config.GMediaEditorConfig;
import com.bytedance.game.geditor.egl.GlHelper;

public class GrayFilter extends TimedEffectFilter {

    private GGrayEffect grayEffect;

    public GrayFilter(GGrayEffect effect, long baseTimeUs) {
        super(effect, baseTimeUs);
        this.grayEffect = effect;
    }

    @Override
    protected void onInit() {
        setFragmentShader(GlHelper.loadShaderSource(GMediaEditorConfig.INSTANCE.getAppContext().getResources(), "fragment/gray.frag"));
        super.onInit();
    }

}
