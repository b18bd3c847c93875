/*
 * Contract shared by render layers: init and prepare set a layer up; update, seek and draw take a
 * timeline timestamp; size and texture accessors describe the output; release and isReleased end
 * the lifecycle.
 */
package com.bytedance.game.geditor.render.base;

public interface Layer {

    public void init();
    public boolean prepare();
    public void update(long presentationTimeUs);
    public void seek(long presentationTimeUs);
    public void draw(long presentationTimeUs);
    public void setTextureId(int textureId);

    public void setSize(int width, int height);
    public void setSourceSize(int width, int height);
    public int getWidth();
    public int getHeight();
    public int getSourceWidth();
    public int getSourceHeight();

    public int getTextureId();

    public void release();
    public boolean isReleased();

}
