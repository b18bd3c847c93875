package com.bytedance.ttgame.record.video.gl;

/** Draws a captured frame into the current EGL surface. */
public interface FrameRenderingProgram {
    void drawFrame(Frame frame);

    boolean checkProgram();

    void reportEmptyFrameTest();

    void setInitSize(int width, int height);

    void setInitRotation(int rotation);
}
