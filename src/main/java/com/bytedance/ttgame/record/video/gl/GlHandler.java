/*
 * Serializes GL work for a renderer onto the IHandler built in the constructor. Callers post init,
 * frame and release commands through the notify methods, and the handler passes each one back to
 * handleCmd, which calls initGl, the subclass's onFrameUpdated, or releaseGl. The eglCore field is
 * the state these share: initGl creates it once from the caller's EGLContext, releaseGl destroys
 * it and quits the handler, and isRelease reports true whenever it is null. A release discards
 * everything still queued before it runs.
 */
package com.bytedance.ttgame.record.video.gl;

import android.opengl.EGLContext;
import android.opengl.GLES20;

import com.bytedance.gamerecord.ulien.utils.GameRecordEvents;
import com.bytedance.ttgame.record.video.SettingsManager;
import com.bytedance.ttgame.record.video.grafika.EglCore;
import com.bytedance.ttgame.record.video.utils.AtomicHandler;
import com.bytedance.ttgame.record.video.utils.HandlerWrapper;
import com.bytedance.ttgame.record.video.utils.IHandler;
import com.bytedance.ttgame.record.video.utils.IHandler.Cmd;
import com.bytedance.ttgame.record.video.utils.UlienLog;

/**
 * Runs GL commands on its own handler thread.
 */
abstract class GlHandler {
    private static final String TAG = "GlHandler";

    /**
     * 初始化
     */
    protected static final int MSG_INIT   = 0;
    /**
     * Frame更新
     */
    protected static final int MSG_FRAME_UPDATED  = 1;
    /**
     * 释放
     */
    protected static final int MSG_RELEASE = 2;

    /**
     * Assigned only in the constructor; every notify method and releaseGl go through it.
     */
    protected IHandler handler;

    /**
     * eglCore
     */
    protected EglCore eglCore;

    public GlHandler(String threadName) {
        // The setting is read once per instance, and both branches forward handleCmd to this
        // object, so subclasses override only one dispatch method.
        if (SettingsManager.enableAtomicHandler) {
            handler = new AtomicHandler(threadName) {
                @Override
                public boolean handleCmd(Cmd cmd) {
                    return GlHandler.this.handleCmd(cmd);
                }
            };
        } else {
            handler = new HandlerWrapper(threadName) {
                @Override
                public boolean handleCmd(Cmd cmd) {
                    return GlHandler.this.handleCmd(cmd);
                }
            };
        }
    }

    public boolean isReady() {
        // Readiness comes from the handler alone; eglCore plays no part, so a ready handler may
        // still have no EGL core.
        return (handler != null && handler.isReady());
    }

    /**
     * notifyGlInit
     * @param eglContext eglContext
     */
    public void notifyGlInit(EGLContext eglContext) {
        handler.sendCmd(Cmd.obtain(MSG_INIT, eglContext));
    }

    /**
     * notifyGlRelease
     */
    public void notifyGlRelease() {
        UlienLog.d(TAG, "notifyGlRelease.");
        // Pending commands, including queued frames and an unhandled init, are discarded so the
        // release runs next instead of after a backlog.
        handler.removeAllCmd();
        handler.sendCmd(Cmd.obtain(MSG_RELEASE));
    }

    /**
     * notifyFrameUpdated
     * @param frame frame
     */
    public void notifyFrameUpdated(Frame frame) {
        // Null frames are dropped here because handleCmd casts and passes the object to
        // onFrameUpdated without a check.
        if (frame != null) {
            handler.sendCmd(Cmd.obtain(MSG_FRAME_UPDATED, frame));
        }
    }

    /**
     * isRelease
     * @return boolean
     */
    public boolean isRelease() {
        // Also true before MSG_INIT has been handled and after a failed initGl.
        return eglCore == null;
    }

    protected boolean handleCmd(Cmd cmd) {
        switch (cmd.what) {
            case MSG_INIT:
                initGl((EGLContext)cmd.obj);
                break;
            case MSG_FRAME_UPDATED:
                onFrameUpdated((Frame)cmd.obj);
                break;
            case MSG_RELEASE:
                releaseGl();
                break;
        }

        // Unknown codes do nothing but are still reported as handled.
        return true;
    }

    /**
     * initGl
     * @param eglContext eglContext
     */
    protected void initGl(EGLContext eglContext) {
        try {
            // A repeated MSG_INIT keeps the existing core and sends no second event.
            if (eglCore == null) {
                eglCore = new EglCore(eglContext, 2);

                GameRecordEvents.sdkEvent("glInit")
                    .put("result", 0)
                    .put("thread_name", Thread.currentThread().getName())
                    .report();
            }
        } catch (Exception e) {
            // On failure eglCore stays null, so isRelease stays true; the event carries result -1
            // and the exception message.
            GameRecordEvents.sdkEvent("glInit")
                .put("result", -1)
                .put("thread_name", Thread.currentThread().getName())
                .put("message", e.getMessage())
                .report();
            UlienLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * releaseGl
     */
    protected void releaseGl() {
        GameRecordEvents.sdkEvent("releaseGlHandler")
            .put("thread_name", Thread.currentThread().getName())
            .put("egl_core", eglCore != null)
            .report();

        // Guarded so a release without a successful init still reports and quits the handler.
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        handler.quitSafely();
    }

    /**
     * onFrameUpdated
     * @param frame frame
     */
    protected abstract void onFrameUpdated(Frame frame);

    protected void drawScissorClear(long timestamp, int width) {
        // Moves a 100-pixel square across the surface by time, e.g. timestamp 10 and width 1000
        // give 40 % 950 = 40; width must exceed 50, since width 50 makes the modulus zero and
        // throws ArithmeticException.
        int x = (int) ((timestamp * 4) % (width - 50));
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(x, 0, 100, 100);
        GLES20.glClearColor(1, 0.f, 1, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Restores black as the clear color so later full clears are not magenta.
        GLES20.glClearColor(0.f, 0.f, 0f, 1);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }
}
