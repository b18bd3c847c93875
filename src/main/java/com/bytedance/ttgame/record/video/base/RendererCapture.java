package com.bytedance.ttgame.record.video.base;

import android.content.Context;

import java.nio.ByteBuffer;

/** A capture of the game's frames, called on the game's render thread. */
public interface RendererCapture {
    boolean init(Context context, int width, int height, int orientation, int flags);

    boolean isInitialized();

    void onFrameBufferUpdate(int width, int height, int orientation, int textureId, ByteBuffer buffer);

    void onFrameTextureUpdate(int width, int height, int orientation, int textureId);

    void requestStop();

    void releaseImmediately();

    boolean checkThread(long threadId);
}
