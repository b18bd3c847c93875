/*
 * Builder for the attribute list passed to eglCreateContext, defaulting to client version 2; its
 * flag tells EglHelper.createContext whether to keep the new context in its own field.
 */
package com.bytedance.game.geditor.egl;

import android.opengl.EGL14;

public class ContextAttribs {
    private int version = 2;
    private boolean flag;

    public ContextAttribs setVersion(int version) {
        this.version = version;
        return this;
    }

    public ContextAttribs setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public boolean isFlag() {
        return flag;
    }

    public ContextAttribs() {

    }

    int[] toAttribs(){
        return new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, version,
                EGL14.EGL_NONE
        };
    }

}
