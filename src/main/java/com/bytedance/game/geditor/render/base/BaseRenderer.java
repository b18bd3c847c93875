package com.bytedance.game.geditor.render.base;

import com.bytedance.game.geditor.config.GMediaEditorConfig;
import com.bytedance.game.geditor.egl.GlHelper;

/**
 * A shader layer that draws its 2D texture with the shaders named by their asset paths (by
 * default the plain texture pass). Subclasses change shaders or flags in onInit before calling
 * super.onInit(), which builds the program.
 */
public class BaseRenderer extends ShaderLayer {

    public BaseRenderer() {
        this("vertex/base.vert", "fragment/baseTexture.frag");
    }

    public BaseRenderer(String vertexAsset, String fragmentAsset) {
        super(GlHelper.loadShaderSource(GMediaEditorConfig.INSTANCE.getAppContext().getResources(), vertexAsset),
                GlHelper.loadShaderSource(GMediaEditorConfig.INSTANCE.getAppContext().getResources(), fragmentAsset));
    }

    @Override
    protected void loadProgram() {
        onInit();
    }

    protected void onInit() {
        super.loadProgram();
    }

    public void setColor(float[] color) {
        setTextureColor(color);
    }

    public void setTexCoords(float[] texCoords) {
        setTextureCoords(texCoords);
    }

    public void setMvpMatrix(float[] matrix) {
        setVertexMatrix(matrix);
    }

    public void setBlurEnabled(boolean enabled) {
        setUseSizeUniforms(enabled);
    }

    public void setTwoPassEnabled(boolean enabled) {
        setUseTexelOffset(enabled);
    }

    public void setTexelOffset(float x, float y) {
        setTexelSize(x, y);
    }
}
