/*
 * Declares an empty package-private interface with no methods.
 */
package com.bytedance.ttgame.record.video.gl;

interface Frame {
}
