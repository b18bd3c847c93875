/*
 * Lifecycle of an offscreen target whose rendered output is read as a texture.
 */
package com.bytedance.game.geditor.egl;

public interface RenderTarget {
    void setSize(int width, int height);

    int setup();

    void unbind();

    int getTexture();

    void release();
}
