/*
 * Base for capture consumers that draw received textures. onCaptureStart decodes the capture flags
 * into sRGB and mirror settings and stores the EGL context, size and rotation; onCaptureRecv
 * forwards each texture to onTextureUpdated; onCaptureStop releases the GlHandler.
 * createRendererProgram turns the stored settings into a TextureRenderingProgram flag mask, so it
 * reflects whatever was last set. isRecycled reports true while glHandler is null or has no EGL
 * core.
 */
package com.bytedance.ttgame.record.video.gl;

import android.opengl.EGLContext;

import com.bytedance.ttgame.record.video.CaptureConsumer;
import com.bytedance.ttgame.record.video.SettingsManager;
import com.bytedance.ttgame.record.video.base.Recyclable;
import com.bytedance.ttgame.record.video.utils.UlienLog;

/**
 * GlRenderer渲染器基类
 */
public abstract class GlRenderer implements CaptureConsumer, Recyclable, TextureChangeListener {
    private static final String TAG = "GlRenderer";

    protected boolean started = false;
    protected EGLContext eglContext;
    protected int captureWidth;
    protected int captureHeight;
    protected int captureRotation;
    protected GlHandler glHandler;
    /**
     * Only read by createRendererProgram.
     */
    protected boolean sRGB = false; // LinearSpace -> GammaSpace
    protected boolean mirrorVertical = false;
    protected boolean mirrorHorizontal = false;
    protected String name;

    public GlRenderer(String name) {
        this.name = name;
    }

    @Override
    public void onEglContextCreated(EGLContext eglContext, int width, int height, int rotation) {
        this.eglContext = eglContext;
        setCaptureSize(width, height);
        setCaptureRotate(rotation);
    }

    public boolean isSRGB() {
        return sRGB;
    }

    public void setSRGB(boolean enabled) {
        this.sRGB = enabled;
    }

    public void enableImageMirror(boolean vertical, boolean horizontal) {
        mirrorVertical = vertical;
        mirrorHorizontal = horizontal;
    }

    public void setCaptureSize(int width, int height) {
        this.captureWidth = width;
        this.captureHeight = height;
    }

    public void setCaptureRotate(int rotation) {
        this.captureRotation = rotation;
    }

    @Override
    public void release() {
        // Release is asynchronous: GL teardown happens later on the handler, while the field is
        // cleared at once so a second release does nothing.
        if (glHandler != null) {
            glHandler.notifyGlRelease();
            glHandler = null;
        }
    }

    @Override
    public boolean isRecycled() {
        return glHandler == null || glHandler.isRelease();
    }

    public abstract boolean isRecording();

    @Override
    public void onCaptureStart(EGLContext eglContext, int eglVer, int width, int height, int rotation, int flags) {
        // bit 1: sRGB output, bit 2: input already mirrored
        setSRGB((flags & 1) != 0);
        // Vertical mirroring is on only when bit 2 is clear, and horizontal mirroring is always
        // off here; flags 3 give sRGB and no mirror, flags 1 give sRGB with vertical mirror.
        enableImageMirror((flags & 2) == 0, false);
        onEglContextCreated(eglContext, width, height, rotation);
    }

    @Override
    public final void onCaptureRecv(int textureId, int width, int height, int rotation) {
        // Final so every received texture reaches onTextureUpdated unchanged.
        onTextureUpdated(textureId, width, height, rotation);
    }

    @Override
    public void onCaptureStop() {
        release();
    }

    public FrameRenderingProgram createRendererProgram() {
        // Bit 1 is always set, and these bit values differ from onCaptureStart's (sRGB is 1 there,
        // 2 here); with vertical mirror and sRGB the mask is 1 | 8 | 2 = 11.
        int flags = 1;

        if (mirrorVertical) {
            flags |= 8;
            UlienLog.d(TAG, "enable vertical mirror");
        }

        if (mirrorHorizontal) {
            flags |= 4;
            UlienLog.d(TAG, "enable horizontal mirror");
        }

        if (sRGB) {
            flags |= 2; // enabled output as sRGB image
            UlienLog.d(TAG, "enable linear space to gamma");
        }

        // The setting is read at each call, not stored in the renderer.
        if (SettingsManager.enableEmptyFrameTest) {
            flags |= 32;
            UlienLog.d(TAG, "enable empty frame test");
        }

        // Uses the size and rotation last stored by setCaptureSize and setCaptureRotate, which are
        // zero if no capture has started.
        return TextureRenderingProgram.create(flags, captureWidth, captureHeight, captureRotation);
    }
}
