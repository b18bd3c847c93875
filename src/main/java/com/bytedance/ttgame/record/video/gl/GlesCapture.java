/*
 * Copies frames from the framebuffer currently bound for reading into a texture it owns, using a
 * framebuffer blit, and passes that texture to a CaptureConsumerDispatcher. init requires a GL
 * version of 3 or higher, creates a texture and a framebuffer sized by the capture quality, and on
 * success reports onCaptureStart with the current EGL context. onFrameTextureUpdate then runs once
 * per frame: it resizes the texture when the source size changes, blits when the FPS monitor
 * accepts the frame, and forwards the texture through onCaptureRecv. requestStop only sets a flag,
 * so the GL objects are deleted on the next frame call, while releaseImmediately deletes them at
 * once. Both init and the frame path restore the texture and framebuffer bindings the caller had.
 */
package com.bytedance.ttgame.record.video.gl;

import android.content.Context;
import android.graphics.Point;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.opengl.GLES30;

import com.bytedance.gamerecord.ulien.common.RecordPauseTimer;
import com.bytedance.gamerecord.ulien.utils.GameRecordEvents;
import com.bytedance.gamerecord.ulien.utils.UlienEventBus;
import com.bytedance.ttgame.record.video.CaptureConfig;
import com.bytedance.ttgame.record.video.SettingsManager;
import com.bytedance.ttgame.record.video.base.RendererCapture;
import com.bytedance.ttgame.record.video.base.UlienCaptureError;
import com.bytedance.ttgame.record.video.base.UlienCaptureEvent;
import com.bytedance.ttgame.record.video.grafika.GlUtils;
import com.bytedance.ttgame.record.video.share.CaptureConsumerDispatcher;
import com.bytedance.ttgame.record.video.utils.DeviceInfoUtils;
import com.bytedance.ttgame.record.video.utils.FPSMonitor;
import com.bytedance.ttgame.record.video.utils.UlienLog;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GlesCapture implements RendererCapture {
    private static final String TAG = "GLESCapture";

    /**
     * These "from" codes appear in the releaseCapture event to show which path triggered the
     * release.
     */
    private static final int RELEASE_IMMEDIATE = -3;
    private static final int RELEASE_INIT_ERROR = -2;
    private static final int NO_VALUE = -1;
    private static final int RELEASE_STOP = 0;

    private static final int GLES_MIN_VERSION = 3;

    /**
     * The raw size is the source rectangle as the caller reports it. The texture size is the
     * scaled size from getIdealSize, and the blit maps the raw size onto the texture size.
     */
    private int rawWidth, rawHeight;
    private int textureWidth, textureHeight;

    /**
     * This is the thread id given at construction, and checkThread compares against it.
     */
    private long threadId;
    /**
     * A value of -1 means no GL object exists: releaseCapture skips deleting it and resets both
     * ids to -1 afterwards.
     */
    private int textureId = -1;
    private int frameBufferId = -1;

    private Context context;
    /**
     * Taken from bit 0 of the init mask, this selects GL_SRGB8_ALPHA8 instead of GL_RGBA as the
     * texture's internal format.
     */
    private boolean sRgbEnabled;
    /**
     * When this is true, the blit is followed by glFinish instead of glFlush.
     */
    private boolean needGlFinish;

    private CaptureConfig captureConfig;
    private CaptureConsumerDispatcher consumerDispatcher;

    /**
     * This is set to true only after the framebuffer is reported complete, and releaseCapture
     * clears it. Frame calls do nothing while it is false.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * Flips from false to true once and is never reset here, which makes releaseCapture one-shot
     * for this instance.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * This one-element scratch buffer is reused by every query, gen and delete call below, so each
     * result must be read before the next GL call that uses it.
     */
    private final IntBuffer tmpIntBuffer = IntBuffer.allocate(1);
    private long unusedStamp = 0;

    /**
     * The monitor is built with the configured capture FPS, and its onFrameReceive decides for
     * each frame whether to blit.
     */
    private FPSMonitor fpsMonitor;

    public GlesCapture(CaptureConfig config, long threadId, CaptureConsumerDispatcher dispatcher) {
        this.captureConfig = config;
        this.threadId = threadId;
        this.consumerDispatcher = dispatcher;
        this.fpsMonitor = new FPSMonitor(config.captureVideoFPS());
    }

    @Override
    public boolean init(Context context, int textureWidth, int textureHeight, int orientation, int mask) {
        this.context = context;
        this.rawWidth = textureWidth;
        this.rawHeight = textureHeight;
        // The same mask is also passed on unchanged to onCaptureStart.
        this.sRgbEnabled = (mask & 1) != 0;

        GlUtils.checkPendingGlError("init");

        boolean needRelease = false;
        int defaultBindingFrameBuffer = -1;
        int defaultBindingTexture = -1;

        try {
            String version = GLES10.glGetString(GLES10.GL_VERSION);
            String renderer = GLES10.glGetString(GLES10.GL_RENDERER);
            String vendor = GLES10.glGetString(GLES10.GL_VENDOR);

            // For example, "3.2" parses to 3.2 and passes the check, and "2.0" fails it. A null or
            // unparsable result leaves ver at -1.0, so init reports that the version is
            // unsupported.
            String clearVersion = GlUtils.parseGlVersion(version);
            if (clearVersion != null) {
                version = clearVersion;
            }
            float ver = -1.0F;
            if (clearVersion != null) {
                try {
                    ver = Float.parseFloat(clearVersion);
                } catch (Exception e) {
                }
            }

            UlienLog.i(TAG, "Thread: " + Thread.currentThread().toString());
            UlienLog.i(TAG, "GL VERSION: " + version);
            UlienLog.i(TAG, "GPU VERSION: " + renderer);
            UlienLog.i(TAG, "GPU VENDOR: " + vendor);

            int client = GlUtils.getEglClientVersion();

            UlienLog.i(TAG, "EGL Context Client Version: " + client);

            // On this path no GL objects exist yet, so init returns false without calling
            // releaseCapture and without restoring any binding.
            if (ver < GLES_MIN_VERSION) {
                initialized.set(false);

                GameRecordEvents.sdkEvent("glCaptureInit")
                        .put("gl_version", version)
                        .put("gl_renderer", renderer)
                        .put("gl_vendor", vendor)
                        .put("egl_client_version", client)
                        .put("angle", renderer != null && renderer.toLowerCase().contains("angle"))
                        .report();

                UlienCaptureError error = UlienCaptureError.create(UlienCaptureError.ERROR_GLES_VERSION_UNSUPPORTED,
                        UlienCaptureError.code2desc(UlienCaptureError.ERROR_GLES_VERSION_UNSUPPORTED) + ", version=" + clearVersion);
                UlienEventBus.getInstance().post(error);
                return false;
            } else {
                // The value is OR-ed with its current setting, so once glFinish is required it
                // stays required across later init calls.
                this.needGlFinish = needGlFinish || DeviceInfoUtils.mustCallGLFinish(renderer);
                UlienLog.i(TAG, "glFinish: " + this.needGlFinish);
            }

            // A non-default framebuffer binding is logged and replaced with 0. The finally block
            // binds the saved value again.
            defaultBindingFrameBuffer = GlUtils.getInteger(GLES30.GL_FRAMEBUFFER_BINDING, tmpIntBuffer);
            if (defaultBindingFrameBuffer != 0) {
                UlienLog.e(TAG, "not default frame buffer object, GL_FRAMEBUFFER_BINDING: "
                        + defaultBindingFrameBuffer);
                GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
            }

            GameRecordEvents.sdkEvent("glCaptureInit")
                    .put("gl_version", version)
                    .put("gl_renderer", renderer)
                    .put("gl_vendor", vendor)
                    .put("gl_sRGB", sRgbEnabled)
                    .put("gl_finish", needGlFinish)
                    .put("egl_client_version", client)
                    .put("angle", renderer != null && renderer.toLowerCase().contains("angle"))
                    .report();


            // The texture binding is saved so the finally block can restore it after the new
            // texture has been bound.
            defaultBindingTexture = GlUtils.getInteger(GLES30.GL_TEXTURE_BINDING_2D, tmpIntBuffer);

            textureId = GlUtils.generateTexture(tmpIntBuffer);
            frameBufferId = GlUtils.generateFrameBuffer(tmpIntBuffer);

            int format = sRgbEnabled ? GLES30.GL_SRGB8_ALPHA8 : GLES30.GL_RGBA;

            // For example, if getIdealSize turned 1920x1080 into 1280x720, the texture would be
            // 1280x720 while the raw size stays 1920x1080 as the blit source.
            Point size = captureConfig.captureQuality().getIdealSize(textureWidth, textureHeight);
            this.textureWidth = size.x;
            this.textureHeight = size.y;

            UlienLog.i(TAG, "==> rawW: " + textureWidth + ", rawH: " + textureHeight + ", ==> textureW:"
                    + this.textureWidth + ", textureH:"
                    + this.textureHeight);

            UlienLog.i(TAG, "==> generateTexture:" + textureId
                    + ", frameBuffer: " + frameBufferId + ", format:" + (sRgbEnabled ? "sRGB" : "RGBA"));

            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
            GlUtils.checkGlError("glBindTexture_0");

            // Passing null allocates storage without uploading any pixels. The internal format
            // follows sRgbEnabled, while the source format is always RGBA with unsigned bytes.
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, format, this.textureWidth, this.textureHeight, 0,
                    GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null);

            GlUtils.checkGlError("glTexImage2D_0");

            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBufferId);
            GlUtils.checkGlError("glBindFramebuffer_0");

            // Attaching the texture as color attachment 0 makes blits into frameBufferId land in
            // textureId.
            GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                    GLES30.GL_TEXTURE_2D, textureId, 0);

            GlUtils.checkGlError("glFramebufferTexture2D");

            // If the framebuffer is incomplete, the generated objects are released and init
            // returns false without calling onCaptureStart.
            int status = GlUtils.checkFramebufferStatus(GLES30.GL_FRAMEBUFFER);
            if (status == GLES30.GL_FRAMEBUFFER_COMPLETE) {
                initialized.set(true);
            } else {
                UlienCaptureError error = UlienCaptureError.create(UlienCaptureError.ERROR_CAPTURE_INIT_FAILED);
                UlienEventBus.getInstance().post(error);
                releaseCapture(RELEASE_INIT_ERROR);
                needRelease = true;
            }
        } catch (Exception e) {
            // Any exception releases whatever was generated so far. Ids still at -1 are skipped,
            // and because initialized is false, no stopped event is posted.
            UlienCaptureError error = UlienCaptureError.create(UlienCaptureError.ERROR_CAPTURE_INIT_FAILED,
                    UlienCaptureError.code2desc(UlienCaptureError.ERROR_CAPTURE_INIT_FAILED) + ":" + e.getMessage());
            UlienEventBus.getInstance().post(error);
            releaseCapture(RELEASE_INIT_ERROR);
            needRelease = true;
        } finally {
            // Restore the caller's GL bindings.
            if (defaultBindingTexture != -1) {
                // A value of -1 means the binding was never read, for example because an exception
                // was thrown before the query.
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, defaultBindingTexture);
            }
            if (defaultBindingFrameBuffer != -1) {
                GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, defaultBindingFrameBuffer);
            }
        }

        if (!needRelease) {
            int eglGLVersion = GlUtils.getEglClientVersion();
            // Consumers get the current EGL context, the client version and the scaled size, which
            // describe the textures that onCaptureRecv passes to them later.
            consumerDispatcher.onCaptureStart(EGL14.eglGetCurrentContext(),
                    eglGLVersion,
                    this.textureWidth, this.textureHeight, orientation, mask);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized.get();
    }

    @Override
    public void onFrameBufferUpdate(int width, int height, int orientation, int textureId, ByteBuffer buffer) {

    }

    @Override
    public void onFrameTextureUpdate(int width, int height, int orientation, int textureId) {
        // Calls made before a successful init, or after a release, do nothing.
        if (!initialized.get()) {
            return;
        }

        if (stopRequested.get()) {
            // A deferred stop from requestStop is carried out here, inside a frame call, and that
            // frame is not captured.
            releaseCapture(RELEASE_STOP);
            return;
        }

        // Suspended frames are dropped before any GL work, so the FPS monitor never sees them.
        if (isSuspended()) {
            UlienLog.w(TAG, "SUSPEND! Drop current frame");
            return;
        }


        GlUtils.checkPendingGlError("onFrameUpdate");

        boolean needRelease = false;
        int defaultBindingFrameBuffer = -1;
        int defaultBindingTexture = -1;
        boolean textureSizeChanged = false;
        boolean needNotifyCapture = false;

        try {
            // Only the raw size is compared. A change re-specifies the existing texture at the new
            // ideal size, and the framebuffer attachment refers to the texture object, so it stays
            // in place.
            if (width != this.rawWidth
                    || height != this.rawHeight) {

                UlienLog.i(TAG, "surface size changed: old=(" + this.rawWidth + ", " + this.rawHeight
                        + "), new=(" + width + ", " + height + ")");

                GameRecordEvents.sdkEvent("textureSizeChange")
                        .put("old_size_wh", "(" + this.rawWidth + ", " + this.rawHeight + ")")
                        .put("new_size_wh", "(" + width + ", " + height + ")")
                        .report();

                this.rawWidth = width;
                this.rawHeight = height;

                Point size = captureConfig.captureQuality().getIdealSize(width, height);
                this.textureWidth = size.x;
                this.textureHeight = size.y;

                textureSizeChanged = true;
            }

            if (textureSizeChanged) {
                int format = sRgbEnabled ? GLES30.GL_SRGB8_ALPHA8 : GLES30.GL_RGBA;
                defaultBindingTexture = GlUtils.getInteger(GLES30.GL_TEXTURE_BINDING_2D, tmpIntBuffer);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.textureId);
                GlUtils.checkGlError("glBindTexture_1");

                GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, format, textureWidth, textureHeight, 0, GLES30.GL_RGBA,
                        GLES30.GL_UNSIGNED_BYTE, null);
                GlUtils.checkGlError("glTexImage2D_1");
            }

            // Frames the monitor rejects still get the size update but are neither blitted nor
            // sent to consumers.
            if (fpsMonitor.onFrameReceive()) {
                defaultBindingFrameBuffer = GlUtils.getInteger(GLES30.GL_DRAW_FRAMEBUFFER_BINDING, tmpIntBuffer);
                // Only the draw framebuffer is changed, so the blit reads from whichever
                // framebuffer the caller has bound for reading.
                GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, this.frameBufferId);
                GlUtils.checkGlError("glBindFramebuffer_1");
                // The blit maps the raw rectangle onto the texture rectangle with nearest
                // sampling, so a size difference scales the image without filtering.
                GLES30.glBlitFramebuffer(0, 0, rawWidth, rawHeight,
                        0, 0, textureWidth, textureHeight, GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_NEAREST);
                GlUtils.checkGlError("glBlitFramebuffer");

                if (needGlFinish) {
                    // glFinish blocks until the GPU has completed the blit, whereas glFlush only
                    // submits the commands.
                    GLES30.glFinish();
                } else {
                    GLES30.glFlush();
                }

                needNotifyCapture = true;
            }
        } catch (Exception e) {
            UlienCaptureError error = UlienCaptureError.create(UlienCaptureError.ERROR_CAPTURE_FRAME_FAILED,
                    UlienCaptureError.code2desc(UlienCaptureError.ERROR_CAPTURE_FRAME_FAILED) + ":" + e.getMessage());
            UlienEventBus.getInstance().post(error);
            needRelease = true;
            // A failed frame releases everything with NO_VALUE, and needRelease suppresses the
            // notification below.
            releaseCapture(NO_VALUE);
        } finally {
            // Restore the caller's GL bindings.
            if (defaultBindingTexture != -1) {
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, defaultBindingTexture);
            }
            if (defaultBindingFrameBuffer != -1) {
                GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, defaultBindingFrameBuffer);
            }
        }

        if (!needRelease && needNotifyCapture) {
            // Consumers are notified only after the finally block has restored the caller's
            // bindings.
            this.notifyCaptureRecv(this.textureId, this.textureWidth, this.textureHeight, orientation);
        }
    }

    @Override
    public void requestStop() {
        GameRecordEvents.sdkEvent("requestStop").report();
        // Consumers are told about the stop right away, but the GL objects are freed only on the
        // next frame call, and that release calls onCaptureStop again.
        stopRequested.set(true);
        notifyCaptureStop();
    }

    @Override
    public void releaseImmediately() {
        if (initialized.get()) {
            stopRequested.set(true);
            // The deletion runs on the calling thread, so that thread needs the capture's GL
            // context to be current.
            releaseCapture(RELEASE_IMMEDIATE);
        }
    }

    private void releaseCapture(int from) {
        // compareAndSet lets only the first caller go on, so duplicate stop paths cannot delete
        // objects twice.
        if (!released.compareAndSet(false, true)) {
            return;
        }
        GameRecordEvents.sdkEvent("releaseCapture").put("from", from).report();
        fpsMonitor.reportStatistics();

        if (frameBufferId != -1) {

            // The texture is detached before the objects are deleted, and the previous framebuffer
            // binding is restored afterwards.
            int defaultBindFrameBuffer = GlUtils.getInteger(GLES30.GL_FRAMEBUFFER_BINDING, tmpIntBuffer);

            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBufferId);
            GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                    GLES30.GL_TEXTURE_2D, 0, 0);

            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, defaultBindFrameBuffer);

            tmpIntBuffer.put(0, frameBufferId);
            GLES30.glDeleteFramebuffers(1, tmpIntBuffer);

            UlienLog.i(TAG, "==> unBindGLTexture: frameBuffer=" + frameBufferId);
        }
        if (textureId != -1) {
            tmpIntBuffer.put(0, textureId);
            GLES30.glDeleteTextures(1, tmpIntBuffer);

            UlienLog.i(TAG, "==> unBindGLTexture: Texture=" + textureId);
        }
        textureId = -1;
        frameBufferId = -1;

        notifyCaptureStop();

        // The stopped event is posted only if init had succeeded, and it carries the current
        // thread id as its data.
        if (initialized.get()) {
            UlienCaptureEvent event = UlienCaptureEvent.create(UlienCaptureEvent.EVENT_CAPTURE_STOPPED);
            event.data = String.valueOf(Thread.currentThread().getId());
            if (SettingsManager.reuseLastRecordFrameRate) {
                JSONObject extras = new JSONObject();
                try {
                    // The stable FPS is added only when it is positive, so a capture with no
                    // stable rate sends an empty JSON object.
                    int frameRate = fpsMonitor.getStableFPS();
                    if (frameRate > 0) {
                        extras.put("last_record_frame_rate", frameRate);
                    }
                } catch (Throwable ignored) {
                }
                event.describe = extras.toString();
            }
            UlienEventBus.getInstance().post(event);
        }

        // initialized is cleared last, so the check above still sees the state from before the
        // release.
        initialized.set(false);
    }

    private void notifyCaptureStop() {
        consumerDispatcher.onCaptureStop();
    }

    private void notifyCaptureRecv(int textureId, int width, int height, int orientation) {
        consumerDispatcher.onCaptureRecv(textureId, width, height, orientation);
    }

    public boolean isReleased() {
        return released.get();
    }

    @Override
    public boolean checkThread(long currentId) {
        // Compares against the id given at construction, letting callers tell whether they are on
        // the capture's thread.
        return this.threadId == currentId;
    }

    private boolean isSuspended() {
        // Frames are dropped only while suspend recording is enabled in the settings and the pause
        // timer reports paused.
        return SettingsManager.enableSuspendRecord
                && RecordPauseTimer.isPaused();
    }
}
