/*
 * A ShaderLayer that samples an external OES texture, such as one fed by a SurfaceTexture, using
 * shaders loaded from app assets in the constructor; only texture binding differs from the base
 * class.
 */
package com.bytedance.game.geditor.render.base;

import android.content.res.Resources;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.bytedance.game.geditor.config.GMediaEditorConfig;
import com.bytedance.game.geditor.egl.GlHelper;

public class OesLayer extends ShaderLayer {
    public OesLayer() {
        super(null, null);
        Resources resources = GMediaEditorConfig.INSTANCE.getAppContext().getResources();
        setFragmentShader(GlHelper.loadAssetShader(resources, "fragment/baseOES.frag"));
        setVertexShader(GlHelper.loadAssetShader(resources, "vertex/base.vert"));
    }

    @Override
    protected void bindTexture(int textureId) {
        // Binds to GL_TEXTURE_EXTERNAL_OES because an external texture cannot be bound as
        // GL_TEXTURE_2D; the sampler still uses unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(textureLoc, 0);
    }
}
