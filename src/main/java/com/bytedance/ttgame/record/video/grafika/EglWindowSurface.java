/*
 * Creates an EGL window surface over an Android Surface through the EglCore when constructed. On
 * release it frees the EGL surface first, then the Android Surface only if releaseSurface was
 * true.
 */
package com.bytedance.ttgame.record.video.grafika;

import android.view.Surface;

/** An EGL window surface over an Android {@link Surface}, e.g. a video encoder's input. */
public class EglWindowSurface extends EglSurface {
    private Surface surface;
    private final boolean releaseSurface;

    public EglWindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);
        this.eglSurface = eglCore.createWindowSurface(surface);
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    @Override
    public void release() {
        super.release();
        if (surface != null) {
            if (releaseSurface) {
                surface.release();
            }
            // Clearing the reference makes a second release skip the Surface, so it is released at
            // most once.
            surface = null;
        }
    }
}
