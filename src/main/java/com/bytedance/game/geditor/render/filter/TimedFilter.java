/*
 * A layer that can report whether it is active at a time in microseconds.
 */
package com.bytedance.game.geditor.render.filter;

import com.bytedance.game.geditor.render.base.Layer;

public interface TimedFilter extends Layer {

    boolean isActive(long currentTimeUs);

}
