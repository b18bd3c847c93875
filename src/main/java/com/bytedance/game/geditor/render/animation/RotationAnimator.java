/*
 * Rotates toward the effect's angle over its duration. The angle is scaled by elapsed progress, or
 * by the bounce curve when bounce is enabled.
 */
package com.bytedance.game.geditor.render.animation;

import com.bytedance.game.geditor.api.effect.EffectType;
import com.bytedance.game.geditor.api.effect.GRotationEffect;

public class RotationAnimator extends EffectAnimator {

    private float angle = 0.0f;

    public RotationAnimator(long baseTimeUs, GRotationEffect effect,AnimationTransform renderContext) {
        super(baseTimeUs, effect, renderContext);
        angle = ((float)effect.getAngle());
        output.type = EffectType.ROTATION;
    }

    @Override
    public EffectState evaluate(long currentTimeUs) {
        if (super.evaluate(currentTimeUs) == null) {
            return null;
        }
        output.mode = EffectState.RenderMode.RENDER;
        // With no positive duration the full angle applies at once.
        if (durationUs <= 0) {
            // no duration
            output.setRotation(angle);
        } else{
            float t = currentTimeUs - startUs;
            // E.g. angle 90 and 250,000 us into a 1,000,000 us effect gives rate 0.25 and 22.5
            // degrees.
            float rate = 1.0f * t / durationUs;
            // Past the end only keep effects reach here, and they hold the full angle.
            if (rate > 1.0f) {
               rate = effect.isKeep()?1:0;
            } else if (effect.getEnableBounce()) {
                rate = computeBounce(currentTimeUs-startUs);
            }
            output.setRotation(angle * rate);
        }
        return output;
    }
}
