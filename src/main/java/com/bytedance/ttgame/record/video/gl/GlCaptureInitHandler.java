package com.bytedance.ttgame.record.video.gl;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Creates the capture's hardware buffer away from the game's render thread and hands it back
 * through the callback; the thread ends after the request.
 */
class GlCaptureInitHandler {
    interface Callback {
        void onHardwareBufferCreated(EncodeHardwareBuffer buffer);
    }

    private final HandlerThread thread;
    private final Handler handler;

    GlCaptureInitHandler(String threadName) {
        thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    void requestHardwareBuffer(boolean srgb, int width, int height, Callback callback) {
        handler.post(() -> {
            EncodeHardwareBuffer buffer = EncodeHardwareBuffer.create(srgb, width, height);
            callback.onHardwareBufferCreated(buffer);
            thread.quitSafely();
        });
    }
}
