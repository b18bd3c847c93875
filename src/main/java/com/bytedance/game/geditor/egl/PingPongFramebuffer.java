/*
 * Renders into two texture-backed framebuffers in turn. Each setup moves to the other slot,
 * creates that slot's texture and framebuffer on first use, remembers which framebuffer was bound,
 * and binds the slot's own. unbind restores the saved binding, and getTexture hands out the slot
 * just drawn. Calls must pair setup with unbind, since each setup overwrites its slot's saved
 * binding.
 */
package com.bytedance.game.geditor.egl;

import android.opengl.GLES20;

public class PingPongFramebuffer implements RenderTarget {

  private TextureRing pingPong;
  private int width = 0;
  private int height = 0;

  @Override
  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public int setup() {
    if (pingPong == null) {
      pingPong = new TextureRing();
    }
    // Returns glGetError after the attach, so 0 (GL_NO_ERROR) means the target is ready.
    return pingPong.attachNextTarget(width, height);
  }

  @Override
  public void unbind() {
    if (pingPong != null) {
      pingPong.bindCurrent();
    }
  }

  @Override
  public int getTexture() {
    // -1 before the first setup or after release.
    return pingPong != null ? pingPong.getCurrentTexture() : -1;
  }

  @Override
  public void release() {
    if (pingPong != null) {
      pingPong.releaseAll();
      pingPong = null;
    }
  }

  private static class TextureRing {
    Slot[] slots = new Slot[]{
            new Slot(),
            new Slot()
    };
    int index = 0;

    int attachNextTarget(int terminalWidth, int terminalHeight) {
      // index starts at 0, so the first call uses slot 1, and later calls alternate 0, 1, 0.
      index = (index + 1) % 2;
      Slot slot = slots[index];
      // Width and height are read only here, when a slot's texture is first made; a later setSize
      // does not resize existing textures.
      if (slot.texture[0] == -1) {
        slot.texture[0] = GlHelper.createTexture(false);
        GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                terminalWidth,
                terminalHeight,
                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null
        );
        slot.framebuffer[0] = GlHelper.createFramebuffer();
      }

      // Saved per slot, so unbind returns to whatever was bound before, which may be another
      // framebuffer or the default one.
      GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, slot.savedBinding, 0);
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, slot.framebuffer[0]);
      GLES20.glFramebufferTexture2D(
              GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
              slot.texture[0], 0);
      int error = GLES20.glGetError();
      return error;
    }

    void bindCurrent() {
      Slot previous = slots[index];
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous.savedBinding[0]);
    }

    int getCurrentTexture() {
      return slots[index].texture[0];
    }

    void releaseAll() {
      for (Slot slot : slots) {
        GlHelper.deleteFramebuffer(slot.framebuffer[0]);
        GlHelper.deleteTexture(slot.texture[0]);
      }
    }
  }

  private static class Slot {
    int[] framebuffer = new int[]{-1};
    int[] texture = new int[]{-1};
    int[] savedBinding = new int[]{-1};
  }

}
