/*
 * Turns an effect's start time and duration, given in seconds, into a microsecond window. Inside
 * that window evaluate returns the one shared EffectState; outside it, evaluate returns null.
 * Subclasses mutate that shared state and may use computeBounce in place of a linear progress
 * rate.
 */
package com.bytedance.game.geditor.render.animation;

import com.bytedance.game.geditor.api.effect.GBaseEffect;
import com.bytedance.game.geditor.model.Interval;
import com.bytedance.game.geditor.model.SineWave;
import com.bytedance.game.geditor.model.Waveform;

public class EffectAnimator implements Animator {
    private double bounceTimeUs = -1;
    private final double bounceRate;
    private Waveform bounceCurve;
    protected AnimationTransform renderContext;
    protected final EffectState output;
    protected GBaseEffect effect;
    protected final long startUs;
    protected final long durationUs;
    protected final long endUs;

    public EffectAnimator(final long baseTimeUs, final GBaseEffect effect,AnimationTransform renderContext) {
        this.renderContext = renderContext;
        this.effect = effect;
        // E.g. base 2,000,000 us with start 0.5 s and duration 1.5 s gives startUs 2,500,000 and
        // endUs 4,000,000.
        this.startUs = baseTimeUs + ((long)(effect.getStartTime()*1E06));
        this.durationUs = (long)(effect.getDuration()*1E06);//s转us
        this.endUs = startUs + durationUs;

        this.output = new EffectState();
        this.output.mode = EffectState.RenderMode.DROP;
        bounceRate = effect.getBounceRate() + 1;
    }

    protected float computeBounce(final long currentTimeUs) {
        // Built once on first use, with -1 marking not yet computed; the ramp length durationUs /
        // (2π·bounceRate − 2π + 1) for 1,000,000 us and an effect bounce rate of 1 is about
        // 137,303 us.
        if (bounceTimeUs == -1) {
            double dump = 0;
            bounceTimeUs = durationUs / (2 * Math.PI * bounceRate - 2 * Math.PI + 1);

            bounceCurve = new SineWave(bounceRate - 1,
                    1 / (bounceTimeUs * (bounceRate - 1)),
                    -(1 / (bounceRate - 1)), dump, 1,
                    new Interval(Double.MIN_VALUE, Double.MAX_VALUE));
        }
        // Before the ramp ends the result rises linearly from 0 to 1; afterwards the sine wave
        // supplies it.
        return (float) ((currentTimeUs < bounceTimeUs) ? (double) (currentTimeUs) / bounceTimeUs
                : bounceCurve.evaluate(currentTimeUs));
    }

    @Override
    public EffectState evaluate(long currentTimeUs) {
        if (currentTimeUs < startUs) {
            return null;
        }
        // Past endUs only effects marked keep stay active.
        if (currentTimeUs > endUs) {
            if (!effect.isKeep()) {
                return null;
            }
        }
        return output;
    }
}
