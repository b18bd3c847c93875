/*
 * Gives each Layer method a default that does nothing or just stores values: sizes, source sizes
 * and texture id are kept, prepare returns true, and release only sets the released flag.
 * Subclasses override the hooks they need and share the viewport scratch array.
 */
package com.bytedance.game.geditor.render.base;

public class BaseLayer implements Layer {
    protected boolean released = false;
    /**
     * -1 means no texture is assigned.
     */
    protected int textureId = -1;
    protected int height;
    protected int width;
    protected int sourceHeight;
    protected int sourceWidth;
    /**
     * Scratch for glGetIntegerv(GL_VIEWPORT), so a subclass can save and restore the viewport
     * around its own draw without allocating.
     */
    protected final int[] viewport = new int[4];

    @Override
    public void init() {

    }

    @Override
    public boolean prepare() {
        // Reports success without doing any work, so layers with nothing to load need no override.
        return true;
    }

    @Override
    public void update(long presentationTimeUs) {

    }

    @Override
    public void seek(long presentationTimeUs) {

    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setSourceSize(int width, int height) {
        this.sourceHeight = height;
        this.sourceWidth = width;
    }

    @Override
    public int getSourceWidth() {
        return sourceWidth;
    }

    @Override
    public int getSourceHeight() {
        return sourceHeight;
    }

    @Override
    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    @Override
    public int getTextureId() {
        return textureId;
    }

    @Override
    public void draw(long presentationTimeUs) {

    }

    @Override
    public void release() {
        released = true;
    }

    @Override
    public boolean isReleased() {
        return released;
    }
}
