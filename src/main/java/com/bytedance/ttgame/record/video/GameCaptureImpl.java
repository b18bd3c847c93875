package com.bytedance.ttgame.record.video;

import com.bytedance.gamerecord.ulien.common.RecordPauseTimer;
import com.bytedance.ttgame.record.video.base.RendererCapture;
import com.bytedance.ttgame.record.video.gl.GlesCapture;
import com.bytedance.ttgame.record.video.gl.GlesHardwareBufferCapture;
import com.bytedance.ttgame.record.video.share.CaptureConsumerDispatcherImpl;
import com.bytedance.ttgame.record.video.utils.UlienLog;
import com.bytedance.ttgame.record.video.vk.VulkanCapture;

/**
 * Runs the capture on the game's render thread. While consumers are attached, the render hook
 * reports each game frame; the first frame builds and initialises the capture for the renderer
 * (Vulkan, or GLES with a hardware buffer when the encoder runs in its own process), later frames
 * are captured. Stopping asks the capture to stop; it releases itself on the next frame.
 */
public class GameCaptureImpl extends GameCapture implements GameRenderHook.FrameListener {
    private static final String TAG = "GameCaptureImpl";

    private final CaptureConsumerDispatcherImpl dispatcher = new CaptureConsumerDispatcherImpl();
    private volatile CaptureConfig currentConfig = new DefaultCaptureConfigImpl.Builder().build();
    private RendererCapture capture;
    private RendererCapture stoppingCapture;
    private boolean stopped = true;
    private boolean hookInstalled;

    private GameCaptureImpl() {
    }

    public static GameCaptureImpl inst() {
        return Holder.INSTANCE;
    }

    synchronized boolean installHook() {
        if (hookInstalled) {
            return false;
        }
        hookInstalled = GameRenderHook.install(this);
        return hookInstalled;
    }

    public CaptureConfig getCurrentCaptureConfig() {
        return currentConfig;
    }

    @Override
    public synchronized void startCapture(CaptureConfig config, CaptureConsumer consumer) {
        if (config != null) {
            currentConfig = config;
        }
        dispatcher.addCaptureConsumer(consumer);
        if (stopped) {
            stopped = false;
            GameRenderHook.start();
        }
    }

    @Override
    public synchronized void stopCapture(CaptureConsumer consumer) {
        dispatcher.removeCaptureConsumer(consumer);
        if (!stopped && !dispatcher.existConsumer()) {
            stopped = true;
            // A pause ends with the capture.
            RecordPauseTimer.resume();
            if (capture != null) {
                stoppingCapture = capture;
                capture = null;
                stoppingCapture.requestStop();
            }
        }
    }

    @Override
    public void pauseCapture() {
        RecordPauseTimer.pause();
    }

    @Override
    public void resumeCapture() {
        RecordPauseTimer.resume();
    }

    @Override
    public synchronized boolean isStopped() {
        return stopped;
    }

    /** Called by the render hook on the game's render thread, with that thread's context current. */
    @Override
    public void onGameFrame(int renderer, int width, int height, int orientation, int textureId, int flags) {
        RendererCapture current;
        boolean init = false;
        synchronized (this) {
            if (stoppingCapture != null) {
                // The stopped capture releases its GL objects on this thread.
                stoppingCapture.onFrameTextureUpdate(width, height, orientation, textureId);
                stoppingCapture = null;
            }
            if (stopped) {
                GameRenderHook.stop();
                return;
            }
            if (capture == null) {
                long threadId = Thread.currentThread().getId();
                if (renderer == GameRenderHook.RENDERER_VULKAN) {
                    capture = new VulkanCapture(currentConfig, threadId, dispatcher);
                } else if (SettingsManager.isEnableSingleProcessCodec()) {
                    capture = new GlesHardwareBufferCapture(currentConfig, threadId, dispatcher);
                } else {
                    capture = new GlesCapture(currentConfig, threadId, dispatcher);
                }
                init = true;
            }
            current = capture;
        }
        if (init) {
            boolean result = current.init(appContext, width, height, orientation, flags);
            UlienLog.i(TAG, "capture init: " + current.getClass().getSimpleName() + " " + result);
            return;
        }
        if (current.checkThread(Thread.currentThread().getId())) {
            current.onFrameTextureUpdate(width, height, orientation, textureId);
        }
    }

    private static final class Holder {
        static final GameCaptureImpl INSTANCE = new GameCaptureImpl();
    }
}
