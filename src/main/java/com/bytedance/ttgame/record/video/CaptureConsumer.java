package com.bytedance.ttgame.record.video;

import android.opengl.EGLContext;

/** Receives the captured frames: start with the context that owns the texture, each frame, stop. */
public interface CaptureConsumer {
    void onCaptureStart(EGLContext eglContext, int eglVersion, int width, int height, int rotation, int flags);

    void onCaptureRecv(int textureId, int width, int height, int rotation);

    void onCaptureStop();
}
