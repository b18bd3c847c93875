/*
 * Renders a list of child layers offscreen and then composites the result. draw clears the current
 * target, binds a FramebufferRenderTarget, clears it, draws every child in list order, unbinds it,
 * and draws the framebuffer's texture through a BaseRenderer. setSourceSize must be called before
 * draw, because it sizes the framebuffer and sets the compositor's flipped texture coordinates.
 */
package com.bytedance.game.geditor.render.base;

import android.opengl.GLES20;

import com.bytedance.game.geditor.egl.EglHelper;
import com.bytedance.game.geditor.egl.FramebufferRenderTarget;
import com.bytedance.game.geditor.egl.GlMatrixUtils;
import com.bytedance.game.geditor.egl.RenderTarget;

import java.util.List;

public class LayerGroup extends BaseLayer {
    private final List<Layer> layers;
    private final BaseRenderer compositor;
    private final EglHelper eglSurface;
    private final RenderTarget frameBuffer;

    public LayerGroup(List<Layer> layers, EglHelper surface) {
        this.layers = layers;
        this.eglSurface = surface;
        this.frameBuffer = new FramebufferRenderTarget();
        this.compositor = new BaseRenderer();
    }

    @Override
    public void init() {
        super.init();
        for (Layer layer : layers) {
            layer.init();
        }
        compositor.init();
    }

    @Override
    public void setSourceSize(int width, int height) {
        super.setSourceSize(width, height);
        for (Layer layer : layers) {
            layer.setSourceSize(width, height);
        }
        // The framebuffer takes the group's source size, so children draw into a buffer of that
        // size.
        frameBuffer.setSize(width, height);
        compositor.setSourceSize(width, height);
        compositor.setTextureCoords(GlMatrixUtils.getTexCoordsFlipped());
    }

    @Override
    public void draw(long presentationTimeUs) {
        // The first clear hits whatever target is bound before setup; the second clears the
        // framebuffer so that no earlier frame shows through.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        frameBuffer.setup();
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        for(Layer layer : layers) {
            layer.draw(presentationTimeUs);
        }
        frameBuffer.unbind();

        compositor.setTextureId(frameBuffer.getTexture());
        compositor.draw(presentationTimeUs);
    }

    @Override
    public void release() {
        // Children are released before the framebuffer and compositor.
        for (Layer layer : layers) {
            layer.release();
        }
        frameBuffer.release();
        compositor.release();
    }
}
