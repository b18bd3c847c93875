/*
 * Draws a list of layers to the EGL surface once per call: it clears to transparent, draws each
 * layer in list order, stamps the presentation time and swaps buffers. The shared done flag lets
 * another owner stop the swaps while drawing continues.
 */
package com.bytedance.game.geditor.render.base;

import android.opengl.GLES20;

import com.bytedance.game.geditor.egl.EglHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RenderLoop extends BaseLayer {
    private final EglHelper eglSurface;
    private final List<Layer> layers;
    private final AtomicBoolean done;
    public RenderLoop(List<Layer> layers, AtomicBoolean done, EglHelper eglSurface) {
        this.layers = layers;
        this.eglSurface = eglSurface;
        this.done = done;
    }

    @Override
    public void init() {
        super.init();
        for (Layer layer : layers) {
            layer.init();
        }
    }

    @Override
    public void setSourceSize(int width, int height) {
        super.setSourceSize(width, height);
        for (Layer layer : layers) {
            layer.setSourceSize(width, height);
        }
    }

    /**
     * Each given layer is released before it is removed from the list, so removed layers need no
     * separate release.
     */
    public void removeLayers(List<Layer> layers) {
        for (Layer layer : layers) {
            layer.release();
        }
        this.layers.removeAll(layers);
    }

    @Override
    public void draw(long presentationTimeUs) {
        drawLayers(presentationTimeUs);
        // Once done is set, the frame is still drawn but is not swapped to the screen.
        if (done.get()) return;
        eglSurface.swapBuffers();
    }

    private void drawLayers(long presentationTimeUs) {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        for (Layer layer : layers) {
            layer.draw(presentationTimeUs);
        }
        // The timestamp is scaled by 1000, from microseconds to nanoseconds, so 33,333 becomes
        // 33,333,000.
        eglSurface.setPresentationTime(presentationTimeUs * 1000);
    }

    @Override
    public void release() {
        // Layers are released before this loop marks itself released.
        for (Layer layer : layers) {
            layer.release();
        }
        super.release();
    }
}
