package com.bytedance.ttgame.record.video.gl;

import android.opengl.EGLContext;

/** The capture's context and each texture it fills. */
public interface TextureChangeListener {
    void onEglContextCreated(EGLContext eglContext, int width, int height, int rotation);

    void onTextureUpdated(int textureId, int width, int height, int rotation);
}
