/*
 * Wraps one EGL display with a config, context and surface, set up either in one call by start
 * (window surface, throws on failure) or startWithPbuffer (offscreen, returns false), or step by
 * step with createContextOrError followed by createPbufferOrError or createWindowSurfaceOrError.
 * The constructor gets and initializes the display that every later call uses, and the step
 * methods share the config, context and surface fields, so a surface step reads the config and
 * context stored by the context step. state records which kind of surface was made current, and
 * only the window value lets swapBuffers and setPresentationTime act; destroy releases the objects
 * and terminates the display.
 */
package com.bytedance.game.geditor.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import com.bytedance.game.geditor.util.EditorLog;

/**
 * 注意方法调用顺序
 * 1.initialize
 * 2.chooseConfig
 * 3.createContext
 * 4.createSurface
 * 5.eglMakeCurrent
 */

public class EglHelper {
    /**
     * Only gates logError; logGL logs whatever this holds.
     */
    private boolean debugEnabled = true;
    private EGLDisplay display;
    private EGLSurface surface;
    private EGLConfig config;
    private EGLContext context;
    /**
     * Stays -1 until a start or OrError surface method succeeds, then becomes 0x04 for a window
     * surface or 0x01 for a pbuffer.
     */
    private int state = -1;


    public EglHelper() {
        this(EGL14.EGL_DEFAULT_DISPLAY);
    }

    public EglHelper(int displayId) {
        initialize(displayId);
    }

    public void initialize(int displayId) {
        display = EGL14.eglGetDisplay(displayId);
        int[] version = new int[2];
        // Major and minor versions are written into version[0] and version[1] and not used
        // further.
        EGL14.eglInitialize(display, version, 0, version, 1);
        // These vendor, version and extension strings go through logError, so they appear only
        // while debugEnabled is true.
        logError(EGL14.eglQueryString(display, EGL14.EGL_VENDOR));
        logError(EGL14.eglQueryString(display, EGL14.EGL_VERSION));
        logError(EGL14.eglQueryString(display, EGL14.EGL_EXTENSIONS));
    }

    public EGLConfig chooseConfig(EglConfigBuilder builder) {
        EGLConfig[] config = new EGLConfig[1];
        int[] numConfig = new int[1];
        // Asks for at most one match; numConfig[0] then holds how many were returned, 0 or 1, and
        // 0 leads to a null result.
        EGL14.eglChooseConfig(display, builder.toAttribs(), 0, config, 0, config.length, numConfig, 0);
        if (numConfig[0] > 0) {
            // The builder's flag decides whether the match also becomes this helper's config,
            // which createWindowSurface(Object) and the surface OrError methods read.
            if(builder.isFlag()) {
                this.config = config[0];
            }
            return config[0];
        }
        return null;
    }

    public EGLDisplay getDisplay(){
        return display;
    }

    public EGLConfig getConfig() {
        return config;
    }

    public EGLSurface getSurface() {
        return surface;
    }

    public EGLContext getContext() {
        return context;
    }

    /**
     * Same pattern as chooseConfig: the context is always returned but kept in the field only when
     * the attribs flag is set; on failure EGL returns EGL_NO_CONTEXT, which the callers here
     * compare against.
     */
    public EGLContext createContext(EGLConfig config, EGLContext shareContext, ContextAttribs attribs) {
        EGLContext context = EGL14.eglCreateContext(display, config, shareContext, attribs.toAttribs(), 0);
        if(attribs.isFlag()) {
            this.context = context;
        }
        return context;
    }

    /**
     * Uses the config passed in and leaves the surface field untouched, unlike the overload below,
     * which uses and stores this helper's own.
     */
    public EGLSurface createWindowSurface(EGLConfig config, Object surface) {
        return EGL14.eglCreateWindowSurface(display, config, surface, new int[]{EGL14.EGL_NONE}, 0);
    }

    public EGLSurface createWindowSurface(Object surface) {
        this.surface = EGL14.eglCreateWindowSurface(display, config, surface, new int[]{EGL14.EGL_NONE}, 0);
        return this.surface;
    }

    private EGLSurface createPbufferSurface(EGLConfig config, int width, int height) {
        int[] attribs = {
                EGL14.EGL_WIDTH, width,
                EGL14.EGL_HEIGHT, height,
                EGL14.EGL_NONE
        };
        return EGL14.eglCreatePbufferSurface(display, config, attribs, 0);
    }

    /**
     * Forces stencilSize 4 and sets both flags, so the config and context are stored here before
     * the window surface is built from the stored config; each failing step throws with the
     * current EGL error code, and success sets state to the window value.
     */
    public void start(EglConfigBuilder configBuilder, ContextAttribs attribs, Object surface) {
        EGLConfig eglConfig = chooseConfig(configBuilder.setStencilSize(4).setFlag(true));
        if (eglConfig == null) {
            throw new RuntimeException("getConfig failed : " + EGL14.eglGetError());
        }
        context = createContext(eglConfig, EGL14.EGL_NO_CONTEXT, attribs.setFlag(true));
        if (context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("createContext failed : " + EGL14.eglGetError());
        }
        this.surface = createWindowSurface(surface);
        if (this.surface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("createWindowSurface failed : " + EGL14.eglGetError());
        }
        if (!EGL14.eglMakeCurrent(display, this.surface, this.surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed : " + EGL14.eglGetError());
        }
        this.state = 0x04;
    }


    /**
     * Unlike start, this logs and returns false on failure instead of throwing, and does not force
     * the builder's flag, so the pbuffer is built from the locally chosen config; the context
     * field is assigned directly either way.
     */
    public Boolean startWithPbuffer(EglConfigBuilder configBuilder, ContextAttribs attribs, int width, int height) {
        EGLConfig eglConfig = chooseConfig(configBuilder.setStencilSize(1));
        if (eglConfig == null) {
            logError("getConfig failed : " + EGL14.eglGetError());
            return false;
        }
        context = createContext(eglConfig, EGL14.EGL_NO_CONTEXT, attribs);
        if (context == EGL14.EGL_NO_CONTEXT) {
            logError("createContext failed : " + EGL14.eglGetError());
            return false;
        }
        surface = createPbufferSurface(eglConfig, width, height);
        if (surface == EGL14.EGL_NO_SURFACE) {
            logError("createWindowSurface failed : " + EGL14.eglGetError());
            return false;
        }
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            logError("eglMakeCurrent failed : " + EGL14.eglGetError());
            return false;
        }
        state = 0x01;
        return true;
    }

    /**
     * Chooses a fresh config and creates a context for the given version, storing both in the
     * fields for the surface step that follows; returns 0 on success or the EGL error code after
     * logging it.
     */
    public int createContextOrError(EGLContext shareContext, int version) {
        config = chooseConfig(new EglConfigBuilder().setVersion(version));
        context = createContext(config, shareContext, new ContextAttribs().setVersion(version));
        if (context == EGL14.EGL_NO_CONTEXT) {
            int code = EGL14.eglGetError();
            EditorLog.INSTANCE.error("createContext failed! EGL14.EGL_NO_CONTEXT glCode = " + code);
            return code;
        }
        return 0;
    }

    /**
     * Needs the config and context already stored, usually by createContextOrError, since it
     * builds the pbuffer from the stored config and makes the stored context current; returns 0 or
     * the EGL error code.
     */
    public int createPbufferOrError(int width, int height) {
        int[] surfaceAttribs = {
                EGL14.EGL_WIDTH, width,
                EGL14.EGL_HEIGHT, height,
                EGL14.EGL_NONE
        };
        surface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0);
        if (surface == EGL14.EGL_NO_SURFACE) {
            int code = EGL14.eglGetError();
            EditorLog.INSTANCE.error("eglCreatePbufferSurface failed! EGL14.EGL_NO_SURFACE glCode = " + code);
            return code;
        }

        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            int glCode = EGL14.eglGetError();
            EditorLog.INSTANCE.error("eglMakeCurrent failed! return false glCode = " + glCode);
            return glCode;
        }
        state = 0x01;
        return 0;
    }

    /**
     * Window counterpart of createPbufferOrError with the same preconditions and return
     * convention, except that failures are returned without being logged.
     */
    public int createWindowSurfaceOrError(Object surfaceObj) {
        surface = EGL14.eglCreateWindowSurface(display, config, surfaceObj, new int[]{
                EGL14.EGL_NONE
        }, 0);
        if (surface == EGL14.EGL_NO_SURFACE) {
            return EGL14.eglGetError();
        }

        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            return EGL14.eglGetError();
        }
        state = 0x04;
        return 0;
    }

    /**
     * Binds the stored context to the given surface for both drawing and reading, leaving the
     * surface field and state unchanged.
     */
    public boolean makeCurrent(EGLSurface surface) {
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            logError("eglMakeCurrent failed : " + EGL14.eglGetError());
            return false;
        }
        return true;
    }

    /**
     * Does nothing unless state is 0x04, so it is skipped for a pbuffer and before any surface has
     * been made current.
     */
    public void setPresentationTime(long nSecs) {
        if (state == 0x04) {
            EGLExt.eglPresentationTimeANDROID(display, surface, nSecs);
        }
    }

    /**
     * Same guard as setPresentationTime: only a window surface is swapped, while pbuffer output
     * stays in the buffer.
     */
    public void swapBuffers() {
        if (state == 0x04) {
            EGL14.eglSwapBuffers(display, surface);
        }
    }

    /**
     * Unbinds first so the surface and context are not current while being destroyed, then
     * terminates the display; the fields are not cleared and state is kept, so reuse needs
     * initialize and a new setup.
     */
    public void destroy() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (surface != null)
            EGL14.eglDestroySurface(display, surface);
        if (context != null)
            EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);
        logError("gl destroy gles");
    }


    private void logError(String msg) {
        if (debugEnabled) {
            Log.e("EGLHelper", msg);
        }
    }

    /**
     * Reads one pending GL error, which glGetError also clears, and logs it beside msg as success
     * when the code is 0; unlike logError it ignores debugEnabled.
     */
    public static void logGL(String msg) {
        final int error = GLES20.glGetError();
        String code = error + "";
        Log.e("EGLHelper", "logGL " + msg + ", status = " + (error == 0 ? "success" : code));
    }


}
