/*
 * Source of a current media time, read through getTime.
 */
package com.bytedance.game.geditor.util;

public interface MediaClock {
    long getTime();
}
