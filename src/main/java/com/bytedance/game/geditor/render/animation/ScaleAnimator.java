/*
 * Interpolates from a factor of 1 toward the effect's X and Y scale over its duration, optionally
 * following the bounce curve.
 */
package com.bytedance.game.geditor.render.animation;

import com.bytedance.game.geditor.api.effect.EffectType;
import com.bytedance.game.geditor.api.effect.GScaleEffect;

public class ScaleAnimator extends EffectAnimator {

    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    public ScaleAnimator(final long baseTimeUs, final GScaleEffect effect,AnimationTransform renderContext) {
        super(baseTimeUs,effect,renderContext);
        scaleX = (float)effect.getScaleX();
        scaleY = (float)effect.getScaleY();
        output.type = EffectType.SCALE;
    }

    @Override
    public EffectState evaluate(long currentTimeUs) {
        if (super.evaluate(currentTimeUs) == null) {
            return null;
        }
        output.mode = EffectState.RenderMode.RENDER;
        float sx = scaleX;
        float sy = scaleY;
        // A duration of zero or less applies the target factors immediately.
        if (durationUs > 0) {
            float t = 1.0f * (currentTimeUs - startUs);
            float rate = t / durationUs;
            if (rate > 1) {
                if (effect.isKeep()) {
                    rate = 1;
                } else {
                    rate = 0;
                }
            } else if (effect.getEnableBounce()) {
                rate = computeBounce(currentTimeUs-startUs);
            }
            // E.g. scaleX 2 at rate 0.5 gives 1 + 0.5 × 1 = 1.5; rate 0 leaves the factor at 1.
            sx = 1 + rate * (scaleX - 1);
            sy = 1 + rate * (scaleY - 1);
        }
        // The factors are written through setTranslation, so they land in translateX and
        // translateY.
        output.setTranslation(sx, sy);
        return output;
    }
}
