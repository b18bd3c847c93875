// Stand-in for android-gif-drawable's GifTexImage2D (pl.droidsonroids.gif): the served AAR's Java
// part only calls into its Android native library, which cannot load on this host. Decodes the GIF
// with GifInfoHandle and uploads the current frame to the bound GL texture.
package pl.droidsonroids.gif;

import android.opengl.GLES20;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GifTexImage2D {
    private final GifInfoHandle handle;
    private int currentFrame = 0;

    public GifTexImage2D(InputSource inputSource, GifOptions options) throws IOException {
        handle = inputSource.open();
    }

    /** Total duration in milliseconds. */
    public int getDuration() {
        return handle.getDuration();
    }

    public int getNumberOfFrames() {
        return handle.getNumberOfFrames();
    }

    /** Duration of frame index in milliseconds. */
    public int getFrameDuration(int index) {
        return handle.getFrameDuration(index);
    }

    public void seekToFrame(int index) {
        if (index < 0 || index >= handle.getNumberOfFrames()) {
            throw new IndexOutOfBoundsException("frame index " + index);
        }
        currentFrame = index;
    }

    public int getCurrentFrameIndex() {
        return currentFrame;
    }

    /** Uploads the current frame as RGBA to the texture bound to target. */
    public void glTexImage2D(int target, int level) {
        int[] argb = handle.getFrame(currentFrame);
        ByteBuffer rgba = ByteBuffer.allocateDirect(argb.length * 4).order(ByteOrder.nativeOrder());
        for (int pixel : argb) {
            rgba.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
        }
        rgba.position(0);
        GLES20.glTexImage2D(target, level, GLES20.GL_RGBA, getWidth(), getHeight(), 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
    }

    public int getWidth() {
        return handle.getWidth();
    }

    public int getHeight() {
        return handle.getHeight();
    }

    public void recycle() {
        handle.recycle();
    }
}
