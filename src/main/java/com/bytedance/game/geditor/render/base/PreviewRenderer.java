/*
 * Forwards init, source size, seek and release to a list of RenderLayers, and draws them in list
 * order into a RenderTarget the caller supplies.
 */
package com.bytedance.game.geditor.render.base;

import android.opengl.GLES20;

import com.bytedance.game.geditor.egl.RenderTarget;
import com.bytedance.game.geditor.render.layer.RenderLayer;

import java.util.List;

public class PreviewRenderer extends BaseLayer {
    private final List<RenderLayer> layers;
    public static final String TAG = "PreviewRenderOwner";
    public PreviewRenderer(List<RenderLayer> layers) {
        this.layers = layers;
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

    public void renderToFrameBuffer(long presentationTimeUs, RenderTarget frameBuffer) {
        frameBuffer.setup();
        for (Layer layer : layers) {
            layer.draw(presentationTimeUs);
        }
        frameBuffer.unbind();
        // glFinish blocks until all queued GL work completes, so the target's contents are
        // finished when this returns; no clear is issued here.
        GLES20.glFinish();
    }

    @Override
    public void seek(long presentationTimeUs) {
        // Every layer receives the same timeline time.
        for (RenderLayer layer : layers) {
            layer.seek(presentationTimeUs);
        }
    }

    @Override
    public void release() {
        for (Layer layer : layers) {
            layer.release();
        }
    }
}
