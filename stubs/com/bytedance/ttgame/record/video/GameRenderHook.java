/*
 * Stand-in for the game-side render hook (native code in the game engine that calls the capture on
 * the game's render thread after each frame). While a capture runs it plays the game's render
 * thread: a thread that reports a GLES frame of the display's size about 60 times a second. It
 * has no GL context of its own, so the capture stops at the GPU boundary (GLES version check).
 */
package com.bytedance.ttgame.record.video;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class GameRenderHook {
    public static final int RENDERER_GLES = 0;
    public static final int RENDERER_VULKAN = 1;

    public interface FrameListener {
        void onGameFrame(int renderer, int width, int height, int orientation, int textureId, int flags);
    }

    private static FrameListener listener;
    private static Thread renderThread;
    private static volatile boolean running;

    private GameRenderHook() {
    }

    public static synchronized boolean install(FrameListener frameListener) {
        listener = frameListener;
        return true;
    }

    public static synchronized void start() {
        running = true;
        if (renderThread == null || !renderThread.isAlive()) {
            renderThread = new Thread(GameRenderHook::renderLoop, "GameRenderThread");
            renderThread.setDaemon(true);
            renderThread.start();
        }
    }

    public static synchronized void stop() {
        running = false;
    }

    private static void renderLoop() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int width = Math.max(metrics.widthPixels, metrics.heightPixels);
        int height = Math.min(metrics.widthPixels, metrics.heightPixels);
        while (running) {
            FrameListener current = listener;
            if (current != null) {
                current.onGameFrame(RENDERER_GLES, width, height, 0, 0, 0);
            }
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
