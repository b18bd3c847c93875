/*
 * Takes Vulkan-rendered frames as textures and forwards them to a CaptureConsumerDispatcher,
 * between capture start and stop callbacks. init hands the dispatcher the current EGL context and
 * capture texture; after that, onFrameTextureUpdate passes each frame on unless capture is not
 * initialized, a stop has been requested, or recording is suspended. Three atomic flags set the
 * lifecycle order: initialized lets frames through, stopRequested makes the next frame release the
 * capture, and released lets the release steps run at most once. The most recently initialized
 * instance is kept in a static weak reference so checkFrameRate can consult its FPS monitor.
 */
package com.bytedance.ttgame.record.video.vk;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLContext;

import com.bytedance.gamerecord.ulien.common.RecordPauseTimer;
import com.bytedance.gamerecord.ulien.utils.EventBus;
import com.bytedance.gamerecord.ulien.utils.GameRecordEvents;
import com.bytedance.ttgame.record.video.CaptureConfig;
import com.bytedance.ttgame.record.video.SettingsManager;
import com.bytedance.ttgame.record.video.base.RendererCapture;
import com.bytedance.ttgame.record.video.base.UlienCaptureEvent;
import com.bytedance.ttgame.record.video.grafika.GlUtils;
import com.bytedance.ttgame.record.video.share.CaptureConsumerDispatcher;
import com.bytedance.ttgame.record.video.utils.FPSMonitor;
import com.bytedance.ttgame.record.video.utils.UlienLog;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Vulkan renderer capture, forwarding captured frames to a {@link CaptureConsumerDispatcher}.
 */
public class VulkanCapture implements RendererCapture {

    // 抓屏完成的原因
    private static final int REASON_UNKNOWN = -1;  // 未知原因
    private static final int REASON_REQUEST_STOP = -2; // 录屏抓屏调用了stop
    private static final int REASON_ABORT = -3; // 立即释放抓屏
    private static final int REASON_NONE = 0;

    private static final String TAG = "VulkanCapture";
    /**
     * Weak, so this static field does not on its own keep a capture reachable; it is replaced on
     * every init.
     */
    private static WeakReference<VulkanCapture> sInstance;

    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);
    private final AtomicBoolean released = new AtomicBoolean(false);

    private CaptureConfig config;
    /**
     * The thread id the capture was created with; checkThread compares callers against it.
     */
    private long threadId;
    private CaptureConsumerDispatcher dispatcher;
    private FPSMonitor fpsMonitor;

    private Context context;

    public VulkanCapture(CaptureConfig config, long threadId, CaptureConsumerDispatcher dispatcher) {
        this.config = config;
        this.threadId = threadId;
        this.dispatcher = dispatcher;
        fpsMonitor = new FPSMonitor(config.captureVideoFPS());
    }

    @Override
    public boolean init(Context context, int width, int height, int rotation, int flags) {
        this.context = context;
        GameRecordEvents.sdkEvent("vkCaptureInit").report();

        sInstance = new WeakReference<>(this);
        initialized.set(true);

        int textureId = GlUtils.getCaptureTextureId();
        // Takes whatever EGL context is current on the calling thread; with none current, this is
        // EGL14.EGL_NO_CONTEXT.
        EGLContext currentContext = EGL14.eglGetCurrentContext();
        dispatcher.onCaptureStart(currentContext, textureId, width, height, rotation, flags);
        return true;
    }

    @Override
    public boolean isInitialized() {
        return initialized.get();
    }

    @Override
    public void onFrameTextureUpdate(int width, int height, int orientation, final int textureId) {
        if (!initialized.get()) {
            return;
        }
        // After requestStop, the next frame releases the capture instead of being dispatched;
        // releaseCapture clears initialized, so later frames return at the first check.
        if (stopRequested.get()) {
            releaseCapture(REASON_NONE);
            return;
        }

        // 判断这一帧是否抛弃
        boolean suspendFlag = shouldSuspend();
        // A suspended frame is skipped entirely, and the dispatcher never sees it.
        if (suspendFlag){
            UlienLog.w(TAG, "SUSPEND! Drop current frame");
            return;
        }

        dispatchFrame(textureId, width, height, orientation);
    }
    /**
     * Buffer-based frames are ignored; only texture updates reach the dispatcher.
     */
    @Override
    public void onFrameBufferUpdate(int width, int height, int orientation, int textureId, ByteBuffer buffer) {

    }

    @Override
    public void requestStop() {
        GameRecordEvents.sdkEvent("requestStop").report();
        stopRequested.set(true);
        // The dispatcher is told to stop right away, while initialized stays true until the next
        // frame or releaseImmediately runs releaseCapture.
        dispatchCaptureStop();
    }

    @Override
    public void releaseImmediately() {
        // Does nothing if init was never called or a release has already cleared initialized.
        if (initialized.get()) {
            stopRequested.set(true);
            releaseCapture(REASON_ABORT);
        }
    }

    private void releaseCapture(int from) {
        // compareAndSet lets only the first caller, whether a frame or releaseImmediately, run the
        // release steps; released is never reset in this class.
        if (!released.compareAndSet(false, true)) {
            return;
        }


        GameRecordEvents.sdkEvent("releaseCapture")
                .put("from", from)
                .report();

        fpsMonitor.reportStatistics();
        dispatchCaptureStop();
        // Only an initialized capture posts EVENT_CAPTURE_STOPPED, with the releasing thread's id
        // as a string in its data.
        if (initialized.get()) {
            UlienCaptureEvent e = UlienCaptureEvent.create(UlienCaptureEvent.EVENT_CAPTURE_STOPPED);
            e.data = String.valueOf(Thread.currentThread().getId());
            EventBus.getInstance().post(e);
        }
        initialized.set(false);
    }

    private void dispatchCaptureStop() {
        dispatcher.onCaptureStop();
    }

    private void dispatchFrame(int textureId, int width, int height, int rotation) {
        dispatcher.onCaptureRecv(textureId, width, height, rotation);
    }

    public boolean isReleased() {
        return released.get();
    }

    @Override
    public boolean checkThread(long currentThreadId) {
        return threadId == currentThreadId;
    }

    public static boolean checkFrameRate() {
        // Returns true when no live capture exists; otherwise the FPS monitor's onFrameReceive
        // decides.
        VulkanCapture capture = sInstance != null ? sInstance.get() : null;
        return capture == null || capture.fpsMonitor.onFrameReceive();
    }

    private boolean shouldSuspend() {
        // A frame is dropped only when both hold: the suspend setting is on and the pause timer
        // reports paused.
        boolean levelMatched = SettingsManager.enableSuspendRecord;
        boolean stateMatched = RecordPauseTimer.isPaused();
        return levelMatched && stateMatched;
    }
}
