/*
 * Captures rendered frames on the GL render thread by blitting the game's bound framebuffer into a
 * texture backed by a hardware buffer, then hands that texture to hardware-buffer consumers. init
 * records the sizes and asks a background init handler for the buffer, which arrives later through
 * updateHardwareBuffer. The first frame callback after that runs initGlResources, which binds the
 * texture to a new framebuffer object and starts the consumers. Each later onFrameTextureUpdate
 * call follows size changes, lets the FPS monitor choose frames, blits, optionally calls glFinish
 * and dispatches with an optional fence. Stop and error paths all go through releaseWithReason,
 * which the released flag and synchronization let run at most once.
 */
package com.bytedance.ttgame.record.video.gl;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLES10;
import android.opengl.GLES30;
import android.os.ParcelFileDescriptor;

import com.bytedance.gamerecord.ulien.common.RecordPauseTimer;
import com.bytedance.gamerecord.ulien.utils.EventBus;
import com.bytedance.gamerecord.ulien.utils.GameRecordEvents;
import com.bytedance.ttgame.record.video.Bridge;
import com.bytedance.ttgame.record.video.CaptureConfig;
import com.bytedance.ttgame.record.video.CaptureConsumer;
import com.bytedance.ttgame.record.video.CaptureConsumerHWB;
import com.bytedance.ttgame.record.video.SettingsManager;
import com.bytedance.ttgame.record.video.base.RendererCapture;
import com.bytedance.ttgame.record.video.base.UlienCaptureError;
import com.bytedance.ttgame.record.video.base.UlienCaptureEvent;
import com.bytedance.ttgame.record.video.grafika.GlUtils;
import com.bytedance.ttgame.record.video.share.CaptureConsumerDispatcher;
import com.bytedance.ttgame.record.video.share.CaptureConsumerDispatcherImpl;
import com.bytedance.ttgame.record.video.utils.DeviceInfoUtils;
import com.bytedance.ttgame.record.video.utils.FPSMonitor;
import com.bytedance.ttgame.record.video.utils.UlienLog;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * @brief GLES 30, srgb
 */
public class GlesHardwareBufferCapture implements RendererCapture {
    private static final String LOG_TAG = "GLESCaptureHWB";

    /**
     * Marks "no framebuffer yet" for frameBuffer, is the release reason for runtime errors, and is
     * passed to onCaptureStart as the texture id.
     */
    private final static int NO_VALUE = -1;
    /**
     * Reason codes passed to releaseWithReason and reported as the "from" field of the
     * releaseCapture event.
     */
    private final static int RELEASE_STOP = 0;
    private final static int RELEASE_INIT_ERROR = -2;
    private final static int RELEASE_IMMEDIATE = -3;

    /**
     * The numeric version parsed from GL_VERSION is compared against this, so anything below 3.0,
     * or an unparseable version read as -1.0, fails initialization.
     */
    private final static int GLES_MIN_VERSION = 3;  // OpenGL ES 3.0


    private CaptureConfig config;
    private Context context;
    private boolean srgb;

    /**
     * 外部传进来的宽高
     */
    private int rawWidth;
    /**
     * Together with rawWidth this is the blit source rectangle, and it is overwritten whenever a
     * frame arrives with a different size.
     */
    private int rawHeight;

    /**
     * 经过运算后输出的宽与高
     */
    private int textureWidth;
    /**
     * Destination rectangle of the blit and the size reported to consumers, always taken from
     * captureQuality().getIdealSize of the raw size.
     */
    private int textureHeight;

    /**
     * Only used for onCaptureStart; each dispatched frame carries the orientation from its own
     * callback instead.
     */
    private int captureOrientation;
    /**
     * Bit 0 selects sRGB; the whole value is forwarded unchanged to onCaptureStart.
     */
    private int flags;
    /**
     * The thread the capture was created for, checked by checkThread.
     */
    private long threadId;

    /**
     * Set in initGlResources from the GPU model and only ever OR-ed, so once true it stays true.
     */
    private boolean glFinishRequired;
    private CaptureConsumerDispatcher consumerDispatcher;

    private FPSMonitor fpsMonitor;
    /**
     * Creates the hardware buffer away from the caller of init and returns it through a callback.
     */
    private final GlCaptureInitHandler initHandler;

    /**
     * Volatile because updateHardwareBuffer sets it and releaseWithReason clears it, while frame
     * callbacks read it; frames return early while it is null.
     */
    private volatile EncodeHardwareBuffer hardwareBuffer;

    /**
     * Framebuffer object with the hardware buffer texture attached; NO_VALUE until initGlResources
     * creates it and again after release.
     */
    private int frameBuffer = NO_VALUE;

    /**
     * atomic variables.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set once the framebuffer is set up, so initGlResources does its work only once per buffer;
     * cleared on release.
     */
    private final AtomicBoolean hardwareBufferBound = new AtomicBoolean(false);
    /**
     * Set by requestStop and releaseImmediately; the next frame callback sees it and releases.
     */
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * Never reset, so the capture can be released only once and a buffer that arrives later is
     * closed instead of kept.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);

    /**
     * One-int buffer reused by every GL query and delete call, so each value read into it must be
     * used before the next GL call overwrites it.
     */
    private final IntBuffer scratchBuffer = IntBuffer.allocate(1);

    /**
     * 上次抓取时间
     */
    private long lastTimestamp = 0L;

    /**
     * Builds the FPS monitor from the configured capture frame rate and the handler that will
     * create the hardware buffer.
     */
    public GlesHardwareBufferCapture(CaptureConfig config, long threadId,
                                     CaptureConsumerDispatcher consumerDispatcher) {
        this.config = config;
        this.threadId = threadId;
        this.consumerDispatcher = consumerDispatcher;

        this.fpsMonitor = new FPSMonitor(config.captureVideoFPS());
        this.initHandler = new GlCaptureInitHandler("GLCaptureInitThread");
    }

    /**
     * Stores sizes and orientation and asks the init thread for a hardware buffer. It reports
     * success at once, before the buffer exists.
     */
    @Override
    public boolean init(Context context, int width, int height, int orientation, int flags) {
        this.context = context;
        this.rawWidth = width;
        this.rawHeight = height;
        this.captureOrientation = orientation;
        this.flags = flags;
        // 最低位表示是否使用 sRGB 格式
        this.srgb = (flags & 1) != 0;
        Point texTargetSize = config.captureQuality().getIdealSize(width, height);
        this.textureWidth = texTargetSize.x;
        this.textureHeight = texTargetSize.y;
        if (UlienLog.isDebug()) {
            UlienLog.i(LOG_TAG, "==> rawW: " + width + ", rawH: " + height + ", ==> " +
                    "textureW:" + textureWidth + ", textureH:" + textureHeight);
        }

        // The buffer is delivered later; until then onFrameTextureUpdate returns at its null
        // check.
        this.initHandler.requestHardwareBuffer(srgb, textureWidth, textureHeight,
                hardwareBuffer -> updateHardwareBuffer(hardwareBuffer));
        // Set even though the buffer may still fail, since failures are only found in
        // initGlResources.
        initialized.set(true);
        return true;
    }

    /**
     * Shares its lock with releaseWithReason, so a buffer arriving after release is closed rather
     * than stored.
     */
    private synchronized void updateHardwareBuffer(EncodeHardwareBuffer hardwareBuffer) {
        if (released.get()) {
            hardwareBuffer.close();
            return;
        }
        this.hardwareBuffer = hardwareBuffer;
        if (UlienLog.isDebug()) {
            UlienLog.i(LOG_TAG, "hardwarebuffer: " + this.hardwareBuffer.getHardwareBuffer() +
                    " texture id: " + this.hardwareBuffer.getTextureId() + "frameBuffer: " + frameBuffer +
                    ", format:" + (srgb ? "sRGB" : "RGBA"));
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized.get();
    }

    /**
     * Only the texture path captures frames; CPU buffer updates are ignored.
     */
    @Override
    public void onFrameBufferUpdate(int width, int height, int orientation, int textureId, ByteBuffer buffer) {
        // Do nothing.
    }

    @Override
    public void onFrameTextureUpdate(int width, int height, int orientation, int textureId) {
        // Releasing here runs the GL deletions of releaseWithReason on the thread that delivers
        // frames.
        if (stopRequested.get()) {
            releaseWithReason(RELEASE_STOP);
            return;
        }

        // Returns true when there is nothing to set up yet or setup is already done; false only
        // after it has released the capture.
        if (!initGlResources()) {
            return;
        }

        if (!initialized.get() || hardwareBuffer == null) {
            return;
        }

        // Suspended frames are dropped before the FPS monitor sees them.
        if (isSuspended()) {
            UlienLog.w(LOG_TAG, "SUSPEND! Drop current frame");
            return;
        }
        /*
         * 将当前绑定的帧缓冲内容 blit 到挂接了硬件缓冲纹理的 DRAW_FRAMEBUFFER 上
         */
        GlUtils.clearGlErrors("onFrameUpdate");

        // A value of -1 means there is no binding to restore in the finally block.
        int srcFbo = -1;
        boolean errorHappened = false;
        boolean needBlit = false;
        int oldTextureId = -1;
        try {
            /* 宽高变化 */
            if (width != rawWidth || height != rawHeight) {
                UlienLog.i(LOG_TAG, "surface size changed: old=(" + rawWidth + ", " + rawHeight + "), new=(" + width + ", " + height + ")");
                GameRecordEvents.sdkEvent("textureSizeChange")
                        .put("old_size_wh", "(" + rawWidth + ", " + rawHeight + ")")
                        .put("new_size_wh", "(" + width + ", " + height + ")")
                        .report();
                rawWidth = width;
                rawHeight = height;

                Point texTargetSize = config.captureQuality().getIdealSize(rawWidth, rawHeight);
                textureWidth = texTargetSize.x;
                textureHeight = texTargetSize.y;

                // The game's texture binding is saved so the finally block can put it back.
                oldTextureId = GlUtils.getInteger(GLES30.GL_TEXTURE_BINDING_2D, scratchBuffer);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, hardwareBuffer.getTextureId());
                GlUtils.checkGlError("glBindTexture_1");
            }

            /* 统计帧率，返回 true 时采集本帧 */
            if (fpsMonitor.onFrameReceive()) {
                /*
                 * 将当前帧缓冲 blit 到硬件缓冲的帧缓冲上
                 */
                srcFbo  = GlUtils.getInteger(GLES30.GL_FRAMEBUFFER_BINDING, scratchBuffer);
                GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, frameBuffer);
                GlUtils.checkGlError("glBindFramebuffer_1");
                // For example, a 1920x1080 source with an ideal size of 1280x720 is scaled from
                // (0,0)-(1920,1080) to (0,0)-(1280,720) with nearest filtering.
                GLES30.glBlitFramebuffer(0, 0, rawWidth, rawHeight, 0, 0,
                                textureWidth, textureHeight,
                                GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_NEAREST);
                GlUtils.checkGlError("glBlitFramebuffer");
                needBlit = true;
            }
        } catch (Exception ex) {
            UlienCaptureError err = UlienCaptureError.create(UlienCaptureError.ERROR_CAPTURE_FRAME_FAILED,
                    UlienCaptureError.code2desc(UlienCaptureError.ERROR_CAPTURE_FRAME_FAILED) + ":" + ex.getMessage());
            EventBus.getInstance().post(err);
            releaseWithReason(NO_VALUE);
            errorHappened = true;
        } finally {
            // Runs even after an error, so the game's bindings are restored whether or not the
            // blit worked.
            if (oldTextureId != -1) {
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, oldTextureId);
            }

            if (srcFbo != -1) {
                GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, srcFbo);
            }
        }

        if (!errorHappened && needBlit) {
            // On GPUs that need it, glFinish blocks until the blit has finished, so consumers read
            // complete pixels.
            if (glFinishRequired) {
                GLES30.glFinish();
            }
            dispatchFrame(hardwareBuffer.getTextureId(), textureWidth, textureHeight, orientation);
        }
    }

    /**
     * Checks the create and config results of the buffer, checks the GL version, creates the
     * framebuffer, attaches the texture, restores the game's bindings and starts consumers; every
     * failure releases the capture and returns false.
     */
    private boolean initGlResources() {
        if (hardwareBuffer == null || hardwareBufferBound.get()) {
            return true;
        }

        // check hardwarebuffer.
        if (hardwareBuffer.getCreateResult() != 0) {
            int errcode = hardwareBuffer.getCreateResult();
            UlienCaptureError err = UlienCaptureError.create(UlienCaptureError.ERROR_HARDWARE_BUFFER_FAILED,
                    UlienCaptureError.code2desc(UlienCaptureError.ERROR_HARDWARE_BUFFER_FAILED)
                            + " on create with error " + errcode);
            EventBus.getInstance().post(err);
            releaseWithReason(NO_VALUE);
            return false;
        }

        // config() is run here, on the frame thread, and any nonzero code is a failure.
        final int errcode = hardwareBuffer.config();
        if (errcode != 0) {
            UlienLog.e(LOG_TAG, "config hardwareBuffer fail with error code " + errcode);
            UlienCaptureError err = UlienCaptureError.create(UlienCaptureError.ERROR_HARDWARE_BUFFER_FAILED,
                    UlienCaptureError.code2desc(UlienCaptureError.ERROR_HARDWARE_BUFFER_FAILED)
                            +" on config with error " + errcode);
            EventBus.getInstance().post(err);
            releaseWithReason(NO_VALUE);
            return false;
        }

        GlUtils.clearGlErrors("init");
        boolean errorHappened = false;
        int oldTexBinding = -1;
        int oldFrameBinding = -1;
        String version = "unknown";
        String gpuModel = "unknown";
        String vendor = "unknown";

        int clientVersion = -1;
        try {
            String rawVersion = GLES10.glGetString(GLES10.GL_VERSION);
            gpuModel = GLES10.glGetString(GLES10.GL_RENDERER);
            vendor =  GLES10.glGetString(GLES10.GL_VENDOR);
            version = rawVersion;
            String parsedVersion = GlUtils.parseGlVersion(rawVersion);
            if (parsedVersion != null) {
                version = parsedVersion;
            }

            // Stays -1.0 when parsing fails, which then fails the version check; for example, a
            // parsed "3.2" passes and "2.0" fails.
            float numericVersion = -1.0f;
            if (parsedVersion != null) {
                try {
                    numericVersion = Float.parseFloat(parsedVersion);
                } catch (Exception ignore) {}
            }

            UlienLog.i(LOG_TAG, "Thread: " + Thread.currentThread());
            UlienLog.i(LOG_TAG, "GL VERSION: " + version );
            UlienLog.i(LOG_TAG, "GPU VERSION: " + gpuModel);
            UlienLog.i(LOG_TAG, "GPU VENDOR: " + vendor);
            clientVersion = GlUtils.getEglClientVersion();
            UlienLog.i(LOG_TAG, "EGL Context Client Version: " + clientVersion);

            /* OpenGL ES 3.0 以上 */
            if (numericVersion < GLES_MIN_VERSION) {
                // Cleared before the release so releaseWithReason does not post the
                // capture-stopped event for a capture that never started.
                initialized.set(false);
                GameRecordEvents.sdkEvent("glCaptureInit")
                        .put("gl_version", version)
                        .put("gl_renderer", gpuModel)
                        .put("gl_vendor", vendor)
                        .put("egl_client_version", clientVersion)
                        .put("angle", gpuModel != null && gpuModel.toLowerCase().contains("angle"))
                        .report();
                UlienCaptureError err = UlienCaptureError.create(UlienCaptureError.ERROR_GLES_VERSION_UNSUPPORTED,
                        UlienCaptureError.code2desc(UlienCaptureError.ERROR_GLES_VERSION_UNSUPPORTED)
                                + ", version=" + parsedVersion);
                EventBus.getInstance().post(err);
                releaseWithReason(RELEASE_INIT_ERROR);
                return false;
            }

            // 是否要调用 glFinish
            glFinishRequired = glFinishRequired || DeviceInfoUtils.mustCallGLFinish(gpuModel);
            UlienLog.i(LOG_TAG, "glFinish: " + glFinishRequired);

            // save old bind frame buffer
            oldFrameBinding = GlUtils.getInteger(GLES30.GL_FRAMEBUFFER_BINDING, scratchBuffer);
            // The finally block binds oldFrameBinding again, so the game's framebuffer is only
            // unbound for the duration of setup.
            if (oldFrameBinding != 0) {
                UlienLog.e(LOG_TAG, "not default frame buffer object, GL_FRAMEBUFFER_BINDING: " + oldFrameBinding);
                // 后面会绑定到新的 framebuffer 上，因此可以直接将 default 绑定解除
                GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
            }

            GameRecordEvents.sdkEvent("glCaptureInit")
                    .put("gl_version", version)
                    .put("gl_renderer", gpuModel)
                    .put("gl_vendor", vendor)
                    .put("gl_sRGB", srgb)
                    .put("gl_finish", glFinishRequired)
                    .put("egl_client_version", clientVersion)
                    .put("angle", gpuModel != null && gpuModel.toLowerCase().contains("angle"))
                    .report();

            oldTexBinding = GlUtils.getInteger(GLES30.GL_TEXTURE_BINDING_2D, scratchBuffer);
            // From here on the framebuffer exists, and releaseWithReason will detach and delete
            // it.
            frameBuffer = GlUtils.createFramebuffer(scratchBuffer);

            // bind texture
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, hardwareBuffer.getTextureId());
            GlUtils.checkGlError("glBindTexture_0");

            // bind framebuffer
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffer);
            GlUtils.checkGlError("glBindFramebuffer_0");

            // attach texture to framebuffer
            GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                    GLES30.GL_TEXTURE_2D, hardwareBuffer.getTextureId(), 0);
            GlUtils.checkGlError("glFramebufferTexture2D");

            // An incomplete framebuffer only posts an error; setup still continues and is marked
            // done.
            if (GlUtils.checkFramebufferStatus(GLES30.GL_FRAMEBUFFER) != GLES30.GL_FRAMEBUFFER_COMPLETE) {
                UlienCaptureError err = UlienCaptureError.create(UlienCaptureError.ERROR_CAPTURE_INIT_FAILED);
                EventBus.getInstance().post(err);
            }

            hardwareBufferBound.set(true);
        } catch (Exception ex) {
            UlienCaptureError err = UlienCaptureError.create(UlienCaptureError.ERROR_CAPTURE_INIT_FAILED,
                    UlienCaptureError.code2desc(UlienCaptureError.ERROR_CAPTURE_INIT_FAILED) + ":" + ex.getMessage());
            EventBus.getInstance().post(err);
            releaseWithReason(RELEASE_INIT_ERROR);
            errorHappened = true;
        } finally {
            if (oldTexBinding != -1) {
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, oldTexBinding);
            }

            // bind framebuffer back
            if (oldFrameBinding != -1) {
                GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, oldFrameBinding);
            }
        }

        if (!errorHappened) {
            // Consumers start with a null buffer and NO_VALUE as texture, then each
            // hardware-buffer consumer gets the buffer itself; only the dispatcher implementation
            // class is walked, so other dispatchers receive no buffer.
            consumerDispatcher.onCaptureStart(null, NO_VALUE, textureWidth, textureHeight, captureOrientation, flags);

            if (consumerDispatcher instanceof CaptureConsumerDispatcherImpl) {
                ((CaptureConsumerDispatcherImpl) consumerDispatcher).forEachConsumer(
                       action -> { applyHardwareBufferToConsumer(action); });
            }
            return true;
        }

        return false;
    }

    private void applyHardwareBufferToConsumer(CaptureConsumer consumer) {
        // Consumers that are not hardware-buffer consumers are skipped.
        if (consumer instanceof CaptureConsumerHWB) {
            ((CaptureConsumerHWB) consumer).setHardwareBuffer(this.hardwareBuffer.getHardwareBuffer());
        }
    }

    /**
     * Request stop, stop capture in render thread from java side.
     */
    @Override
    public void requestStop() {
        GameRecordEvents.sdkEvent("requestStop").report();
        stopRequested.set(true);

        notifyCaptureStop();
    }

    @Override
    public void releaseImmediately() {
        // Does nothing before init or after a release, since release clears initialized.
        if (!initialized.get()) {
            return;
        }

        stopRequested.set(true);
        // Releases on the calling thread instead of waiting for the next frame.
        releaseWithReason(RELEASE_IMMEDIATE);
    }

    /**
     * compareAndSet lets only the first caller go on; the lock also orders it against
     * updateHardwareBuffer.
     */
    private synchronized void releaseWithReason(int reason) {
        if (!released.compareAndSet(false, true)) {
            return;
        }

        GameRecordEvents.sdkEvent("releaseCapture")
                .put("from", reason)
                .report();

        // show statistics first.
        fpsMonitor.reportStatistics();

        int srcFbo = NO_VALUE;
        // The texture is detached before the framebuffer is deleted, and the previous binding is
        // restored in between.
        if (frameBuffer != NO_VALUE) {
            srcFbo = GlUtils.getInteger(GLES30.GL_FRAMEBUFFER_BINDING, scratchBuffer);
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffer);
            GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                    GLES30.GL_TEXTURE_2D, 0, 0);

            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, srcFbo);
            scratchBuffer.put(0, frameBuffer);
            GLES30.glDeleteFramebuffers(1, scratchBuffer);
            UlienLog.i(LOG_TAG, "==> unBindGLTexture: frameBuffer=" + frameBuffer);
        }

        // A texture id of -1 means the buffer has no texture to delete.
        if (hardwareBuffer != null && hardwareBuffer.getTextureId() != -1) {
            scratchBuffer.put(0, hardwareBuffer.getTextureId());
            GLES30.glDeleteTextures(1, scratchBuffer);
            UlienLog.i(LOG_TAG, "==> unBindGLTexture: Texture=" + hardwareBuffer.getTextureId());
        }

        frameBuffer = NO_VALUE;

        // notify the capture stops.
        notifyCaptureStop();
        // False here after a failed version check, so no stopped event is posted then.
        if (initialized.get()) {
            UlienCaptureEvent event = UlienCaptureEvent.create(UlienCaptureEvent.EVENT_CAPTURE_STOPPED);
            // Carries the id of the thread that ran the release.
            event.data = String.valueOf(Thread.currentThread().getId());

            // The last stable rate is added only when positive; otherwise describe holds an empty
            // JSON object.
            if (SettingsManager.reuseLastRecordFrameRate) {
                JSONObject extras = new JSONObject();
                try {
                    int stableFPS = fpsMonitor.getStableFPS();
                    if (stableFPS > 0) {
                        extras.put("last_record_frame_rate", stableFPS);
                    }
                } catch (Throwable ignore) {}
                event.describe = extras.toString();
            }

            EventBus.getInstance().post(event);
        }

        // release hardware buffer with native reference.
        Bridge.nativeReleaseHardwareBuffer();

        // Clearing the reference makes any later frame callback return early at the null check.
        if (hardwareBuffer != null) {
            hardwareBuffer.close();
            hardwareBuffer = null;
        }

        // With initialized cleared, a later releaseImmediately call does nothing.
        hardwareBufferBound.set(false);
        initialized.set(false);
    }

    private void notifyCaptureStop() {
        consumerDispatcher.onCaptureStop();
    }

    /**
     * At most one fence is made per frame and the same descriptor goes to every consumer; it is
     * null when fence waiting is off.
     */
    private void dispatchFrame(int textureId, int width, int height, int rotation) {
        // create fence if enabled.
        ParcelFileDescriptor fenceFd = null;
        if (SettingsManager.enableWaitForFence) {
            fenceFd = Bridge.createFence();
        }

        final ParcelFileDescriptor frameFence = fenceFd;
        if (consumerDispatcher instanceof CaptureConsumerDispatcherImpl) {
            ((CaptureConsumerDispatcherImpl) consumerDispatcher).forEachConsumer(
                    action -> deliverFrame(textureId, width, height, rotation, frameFence, action));
        }
    }

    /**
     * Gives the frame only to hardware-buffer consumers; all others are skipped.
     */
    private static void deliverFrame(int textureId, int width, int height, int rotation, ParcelFileDescriptor fenceFd, CaptureConsumer consumer) {
        if (consumer instanceof CaptureConsumerHWB) {
            ((CaptureConsumerHWB) consumer).onCaptureRecv(textureId, width, height, rotation, fenceFd);
        }
    }

    public boolean isReleased() {
        return released.get();
    }

    /**
     * True only for the thread id given to the constructor.
     */
    @Override
    public boolean checkThread(long currentThreadId) {
        return threadId == currentThreadId;
    }

    /**
     * 检查挂起
     *
     * @return true 挂起
     */
    private boolean isSuspended() {
        // Needs both the suspend setting and a paused record timer.
        return SettingsManager.enableSuspendRecord && RecordPauseTimer.isPaused();
    }
}
