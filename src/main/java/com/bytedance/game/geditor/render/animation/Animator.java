/*
 * One-method contract returning an EffectState for a time in microseconds.
 */
package com.bytedance.game.geditor.render.animation;

public interface Animator {
    EffectState evaluate(final long currentTimeUs);
}
