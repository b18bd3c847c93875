/*
 * Offscreen render target that draws into a 2D texture attached to a framebuffer object, either
 * allocating that texture or using an id given through setTextureId. The first setup allocates the
 * framebuffer and texture and binds the framebuffer; later setups only rebind it. Each setup saves
 * the previously bound framebuffer so unbind can restore it, and release deletes the GL objects,
 * including a supplied texture, and returns the target to its unallocated state. Size and format
 * are read only when the texture is allocated.
 */
package com.bytedance.game.geditor.egl;

import android.opengl.GLES20;

public class FramebufferRenderTarget implements RenderTarget{
    private int width = 0;
    private int height = 0;
    private int format = GLES20.GL_RGBA;
    /**
     * -1 means allocate a new texture; any other id is attached as it stands, with no storage
     * allocation or parameter setup done here.
     */
    private int textureId = -1;
    // [0] framebuffer, [1] texture, [2] depth renderbuffer, [3] previously bound framebuffer
    private int[] framebufferIds;

    public FramebufferRenderTarget() {
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    @Override
    public int setup() {
        // Always passes false for useRenderBuffer, so setup through this interface never attaches
        // a depth renderbuffer and slot 2 stays 0.
        return this.setupFramebuffer(this.width, this.height, false);
    }

    private int setupFramebuffer(int width, int height, boolean useRenderBuffer) {
        if(this.framebufferIds == null) {
            return this.allocateTexture(useRenderBuffer, width, height, GLES20.GL_TEXTURE_2D, this.format, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
        } else {
            // Saves the current binding on every setup, so unbind returns to whatever was bound
            // just before the latest setup, not the first.
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, this.framebufferIds, 3);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferIds[0]);
            // Returns the pending GL error code, 0 when nothing was recorded.
            return GLES20.glGetError();
        }
    }

    private int allocateTexture(boolean useRenderBuffer, int width, int height, int textureType, int format, int minFilter, int mFilter, int wrapS, int wrapT) {
        // A new array starts at 0 in every slot, which release reads in slot 2 as no renderbuffer.
        this.framebufferIds = new int[4];
        this.framebufferIds[0] = GlHelper.createFramebuffer();
        if(this.textureId != -1) {
            this.framebufferIds[1] = this.textureId;
            GLES20.glBindTexture(textureType, this.textureId);
        } else {
            // The calls below act on whatever texture is bound to textureType, so they rely on
            // createTexture leaving the new one bound.
            this.framebufferIds[1] = GlHelper.createTexture(false);
            // Null data allocates width by height storage without uploading pixels; format serves
            // as both internal and pixel format, which OpenGL ES 2.0 requires to match.
            GLES20.glTexImage2D(textureType, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
            GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MAG_FILTER, mFilter);
            GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_S, wrapS);
            GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_T, wrapT);
        }

        // Saved before switching so unbind can restore the earlier binding.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, this.framebufferIds, 3);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferIds[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, textureType, this.framebufferIds[1], 0);
        if(useRenderBuffer) {
            // The depth renderbuffer uses 16-bit depth at the same size as the color texture.
            GLES20.glGenRenderbuffers(1, this.framebufferIds, 2);
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, this.framebufferIds[2]);
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, this.framebufferIds[2]);
        }

        // Reports the pending GL error, 0 on success; the framebuffer stays bound either way.
        return GLES20.glGetError();
    }

    @Override
    public void unbind() {
        if(this.framebufferIds != null) {
            // Restores the binding saved by the latest setup; before the first setup or after
            // release nothing happens.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferIds[3]);
        }

    }

    @Override
    public int getTexture() {
        // -1 before setup or after release, otherwise the attached color texture, whether
        // allocated here or supplied.
        return this.framebufferIds != null?this.framebufferIds[1]:-1;
    }

    @Override
    public void release() {
        // Clearing the array afterwards makes the next setup allocate a new framebuffer.
        if(this.framebufferIds != null) {
            GlHelper.deleteFramebuffer(this.framebufferIds[0]);
            GlHelper.deleteTexture(this.framebufferIds[1]);
            // Slot 2 is non-zero only if a renderbuffer was generated.
            if(this.framebufferIds[2] > 0) {
                GLES20.glDeleteRenderbuffers(1, this.framebufferIds, 2);
            }

            this.framebufferIds = null;
        }

    }
}
