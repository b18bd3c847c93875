/*
 * Moves by the effect's pixel offset, normalized by half of the context's max size, and
 * accumulates the result in the shared AnimationTransform.
 */
package com.bytedance.game.geditor.render.animation;

import com.bytedance.game.geditor.api.effect.EffectType;
import com.bytedance.game.geditor.api.effect.GTranslationEffect;

public class TranslationAnimator extends EffectAnimator {
   private float currentX = 1.0f;
   private float currentY = 1.0f;
    private final GTranslationEffect translationEffect;

    public TranslationAnimator(final long baseTimeUs, final GTranslationEffect effect,AnimationTransform renderContext) {
        super(baseTimeUs,effect,renderContext);
        translationEffect = effect;
        output.type = EffectType.TRANSLATION;
    }

    @Override
    public EffectState evaluate(long currentTimeUs) {
        if (super.evaluate(currentTimeUs) == null) {
            return null;
        }
        output.mode = EffectState.RenderMode.RENDER;
        // E.g. max size 1000 and offset X 250 add 0.5 to the context X; the Y offset is
        // subtracted, so its sign is flipped.
        currentX = renderContext.getOffsetX() + (translationEffect.getOffsetX() / (renderContext.getMaxSize() * 0.5f));
        currentY = renderContext.getOffsetY() - (translationEffect.getOffsetY() / (renderContext.getMaxSize() * 0.5f));
        // perX and perY are the normalized deltas, which the progress rate then scales.
        float perX = currentX - renderContext.getOffsetX();
        float perY = currentY - renderContext.getOffsetY();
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
            perX = perX * rate;
            perY = perY * rate;
        }
        // Deltas go out through setScale, filling scaleX and scaleY and setting alpha to 0.
        output.setScale(perX, perY);
        // The context keeps the full, unscaled offset, so each call shifts the base used by the
        // next evaluation.
        renderContext.setOffsetX(currentX);
        renderContext.setOffsetY(currentY);
        return output;
    }
}
