/*
 * Draws a BaseRenderer only inside its effect's time window, measured in microseconds from a base
 * time, with the viewport set to the source size for the draw.
 */
package com.bytedance.game.geditor.render.filter;

import android.opengl.GLES20;

import com.bytedance.game.geditor.api.effect.IBaseEffect;
import com.bytedance.game.geditor.render.base.BaseRenderer;

public class TimedEffectFilter extends BaseRenderer implements TimedFilter {

    private IBaseEffect effect;
    protected long startTimeUs = 0;
    protected long endTimeUs = 0;
    protected final int[] savedViewport = new int[4];

    public TimedEffectFilter(IBaseEffect effect, long baseTimeUs) {
        this.effect = effect;
        // Effect times are in seconds: a base of 2,000,000 us and a start of 1.5 give 3,500,000
        // us.
        startTimeUs = baseTimeUs + (long) (effect.getStartTime() * 1000 * 1000);
        long durationUs = (long) (this.effect.getDuration() * 1000 * 1000);
        endTimeUs = startTimeUs + durationUs;
        // A duration of zero or less leaves the window open with no end.
        if (this.effect.getDuration() <= 0) {
            endTimeUs = Long.MAX_VALUE;
        }
    }

    @Override
    public boolean isActive(long currentTimeUs) {
        return currentTimeUs >= startTimeUs && currentTimeUs <= endTimeUs;
    }

    @Override
    public void draw(long currentTimeUs) {
        if (isActive(currentTimeUs)) {
            renderWithViewport(currentTimeUs);
        } else if (effect.isKeep() && currentTimeUs > startTimeUs) {
            renderWithViewport(currentTimeUs);
        } else if (!released && currentTimeUs > startTimeUs) {
            released = true;
        }
    }

    private void renderWithViewport(long currentTimeUs) {
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);
        // Render at the full source size
        GLES20.glViewport(0, 0, sourceWidth, sourceHeight);

        super.draw(currentTimeUs);

        // Restore viewport
        GLES20.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
    }
}
