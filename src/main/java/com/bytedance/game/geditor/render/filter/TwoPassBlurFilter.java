/*
 * Separable Gaussian blur in three steps. The input texture is blurred horizontally into an
 * offscreen target at half the layer size. That result is blurred vertically into the target
 * again. The final texture is drawn by a plain compose renderer with the viewport at the full
 * source size. Both passes are TimedEffectFilters built from the same effect and base time, so
 * their windows match the one this class computes. With useOesInput, the first pass reads an
 * external OES texture and the compose step gets a center-crop fit matrix. init must run before
 * draw.
 */
package com.bytedance.game.geditor.render.filter;

import android.opengl.GLES20;

import com.bytedance.game.geditor.api.GScaleType;
import com.bytedance.game.geditor.api.effect.GGaussianBlurEffect;
import com.bytedance.game.geditor.config.GMediaEditorConfig;
import com.bytedance.game.geditor.egl.GlHelper;
import com.bytedance.game.geditor.egl.GlMatrixUtils;
import com.bytedance.game.geditor.egl.PingPongFramebuffer;
import com.bytedance.game.geditor.egl.RenderTarget;
import com.bytedance.game.geditor.egl.TransformMatrices;
import com.bytedance.game.geditor.render.base.BaseLayer;
import com.bytedance.game.geditor.render.base.BaseRenderer;
import com.bytedance.game.geditor.render.base.ShaderLayer;

public class TwoPassBlurFilter extends BaseLayer implements TimedFilter {

    private final boolean useOesInput;
    private final TimedEffectFilter firstPass;
    private final TimedEffectFilter secondPass;
    private final GGaussianBlurEffect blurEffect;
    private final ShaderLayer composeFilter;
    private final float blurRadius = 2.0f;
    private final RenderTarget renderTarget;

    protected final int[] savedViewport = new int[4];
    private long startTimeUs = 0;
    private long endTimeUs = 0;
    /**
     * Identity matrix handed to the first pass as its texture matrix in init; getMatrix returns
     * this same array.
     */
    private final float[] matrix = GlMatrixUtils.getIdentityMatrix();
    private int halfWidth;
    private int halfHeight;

    public TwoPassBlurFilter(GGaussianBlurEffect effect, boolean useOesInput, long baseTimeUs) {
        this.blurEffect = effect;
        this.useOesInput = useOesInput;
        this.firstPass = new TimedEffectFilter(effect, baseTimeUs);
        this.secondPass = new TimedEffectFilter(effect, baseTimeUs);
        this.composeFilter = new BaseRenderer();
        this.renderTarget = new PingPongFramebuffer();
        // Same window rule as TimedEffectFilter: seconds are turned into microseconds, and a
        // duration of zero or less means no end.
        startTimeUs = baseTimeUs + (long) (effect.getStartTime() * 1000 * 1000);
        long durationUs = (long) (effect.getDuration() * 1000 * 1000);
        endTimeUs = startTimeUs + durationUs;
        if (effect.getDuration() <= 0) {
            endTimeUs = Long.MAX_VALUE;
        }
    }

    public float[] getMatrix() {
        return matrix;
    }

    @Override
    public void init() {
        firstPass.setVertexShader(GlHelper.loadShaderSource(GMediaEditorConfig.INSTANCE.getAppContext().getResources(), "vertex/twoGaussianBlur.vert"));
        // Only the first pass reads the original input, so only it needs the OES shader; the
        // second pass reads the framebuffer texture.
        final String fragmentShader = useOesInput
                ? "fragment/twoPassGaussianBlurOES.frag"
                : "fragment/twoPassGaussianBlur.frag";
        firstPass.setFragmentShader(GlHelper.loadShaderSource(GMediaEditorConfig.INSTANCE.getAppContext().getResources(), fragmentShader));
        firstPass.setTwoPassEnabled(true);
        firstPass.setTextureMatrix(matrix);
        firstPass.init();

        secondPass.setVertexShader(GlHelper.loadShaderSource(GMediaEditorConfig.INSTANCE.getAppContext().getResources(), "vertex/twoGaussianBlur.vert"));
        secondPass.setFragmentShader(GlHelper.loadShaderSource(GMediaEditorConfig.INSTANCE.getAppContext().getResources(), "fragment/twoPassGaussianBlur.frag"));
        secondPass.setTwoPassEnabled(true);
        secondPass.init();

        composeFilter.setVertexShader(GlHelper.loadShaderSource(GMediaEditorConfig.INSTANCE.getAppContext().getResources(), "vertex/base.vert"));
        composeFilter.setFragmentShader(GlHelper.loadShaderSource(GMediaEditorConfig.INSTANCE.getAppContext().getResources(), "fragment/baseTexture.frag"));
        composeFilter.init();
    }

    @Override
    public void setSourceSize(int width, int height) {
        // Runs only while no source size is stored; later calls change nothing.
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            super.setSourceSize(width, height);
            // The half sizes come from this.width and this.height, so 1080x1920 gives 540x960. The
            // passes render at that size, because their own draw sets the viewport to their source
            // size.
            halfWidth = (int) (this.width / 2f);
            halfHeight = (int) (this.height / 2f);
            firstPass.setSourceSize(halfWidth, halfHeight);
            // Horizontal pass, then vertical pass
            firstPass.setTexelOffset(1.0f / halfWidth, 0f);
            secondPass.setSourceSize(halfWidth, halfHeight);
            secondPass.setTexelOffset(0f, 1.0f / halfHeight);
            if (useOesInput) {
                TransformMatrices transformObject = new TransformMatrices();
                // The fit is computed between the half size and the source size with center crop,
                // and only for OES input.
                transformObject.setProjectionMatrix(GlMatrixUtils.computeFitMatrix(GScaleType.TYPE_CENTER_CROP, halfWidth, halfHeight, sourceWidth, sourceHeight));
                composeFilter.setVertexMatrix(transformObject.getMvpMatrix());
            }
            composeFilter.setSourceSize(sourceWidth, sourceHeight);
        }
    }

    @Override
    public void release() {
        super.release();
        renderTarget.release();
        firstPass.release();
        secondPass.release();
        composeFilter.release();
    }

    @Override
    public boolean isActive(long currentTimeUs) {
        return currentTimeUs >= startTimeUs && currentTimeUs <= endTimeUs;
    }

    @Override
    public void draw(long currentTimeUs) {
        if (isActive(currentTimeUs)) {
            renderTwoPass(currentTimeUs);
        } else if (blurEffect.isKeep() && currentTimeUs > startTimeUs) {
            renderTwoPass(currentTimeUs);
        } else if (!released && currentTimeUs > startTimeUs) {
            released = true;
        }
    }

    private void renderTwoPass(long timeUs) {
        // 1. render First Pass
        renderTarget.setSize(halfWidth, halfHeight);
        renderTarget.setup();
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        firstPass.setTextureId(textureId);
        firstPass.draw(timeUs);
        // The first pass's texture id is read before the target is set up again, and it becomes
        // the second pass's input.
        int firstPassTex = renderTarget.getTexture();
        renderTarget.unbind();
        // 2. render Second Pass
        renderTarget.setup();
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        secondPass.setTextureId(firstPassTex);
        secondPass.draw(timeUs);
        int secondPassTex = renderTarget.getTexture();
        renderTarget.unbind();
        // 3. render Compose
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);
        // Render at the full source size
        GLES20.glViewport(0, 0, sourceWidth, sourceHeight);
        composeFilter.setTextureId(secondPassTex);
        composeFilter.draw(timeUs);
        // Restore viewport
        GLES20.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
    }

}
