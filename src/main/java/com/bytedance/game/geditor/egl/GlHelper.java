/*
 * Wraps GLES20 calls that create and free textures and framebuffers and that compile and link
 * shader programs, plus an asset reader that returns a file as a UTF-8 string. Shader text from
 * loadShaderSource goes through loadVertexShader or loadFragmentShader to shader ids, and
 * createProgram links two such ids. Compile and link failures are logged through EditorLog and not
 * thrown, while an unreadable asset throws IllegalStateException.
 */
package com.bytedance.game.geditor.egl;

import android.content.res.Resources;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.bytedance.game.geditor.util.EditorLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * GL object helpers of the render layers: textures, framebuffers, shader sources from the assets
 * and shader programs. Must run on a thread with a current GL context (except the source loading).
 */
public final class GlHelper {

    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private GlHelper() {
    }

    /**
     * A texture with linear filtering and edge clamping, bound to the external OES target when oes
     * is set (SurfaceTexture input), else to GL_TEXTURE_2D.
     */
    public static int createTexture(boolean oes) {
        // The target chosen here is used for every bind and parameter call below, so an OES
        // texture never touches GL_TEXTURE_2D state.
        int target = oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Binding 0 leaves the target with no texture bound, so callers bind the returned id
        // themselves before using it.
        GLES20.glBindTexture(target, 0);
        return ids[0];
    }

    /**
     * Only a framebuffer name is generated; nothing is attached, so the caller binds it and
     * attaches a texture before drawing into it.
     */
    public static int createFramebuffer() {
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        return ids[0];
    }

    /**
     * GL silently ignores 0 and names that are not textures, so deleting an id twice does nothing.
     */
    public static void deleteTexture(int textureId) {
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    public static void deleteFramebuffer(int framebufferId) {
        GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
    }

    /**
     * Reads a shader source shipped in the assets (e.g. "vertex/base.vert").
     */
    public static String loadShaderSource(Resources resources, String assetPath) {
        // try-with-resources closes the asset stream on the normal path and when reading throws.
        try (InputStream in = resources.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4096-byte chunks until read returns -1 at end of stream, so a file of any
            // size is gathered whole.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The IOException becomes unchecked, so a missing asset makes the caller fail at once,
            // for example a BaseRenderer constructor.
            throw new IllegalStateException("shader asset " + assetPath + " not readable", e);
        }
    }

    /**
     * Gives the same result as loadShaderSource.
     */
    public static String loadAssetShader(Resources resources, String assetPath) {
        return loadShaderSource(resources, assetPath);
    }

    public static int loadVertexShader(String source) {
        return loadShader(GLES20.GL_VERTEX_SHADER, source);
    }

    public static int loadFragmentShader(String source) {
        return loadShader(GLES20.GL_FRAGMENT_SHADER, source);
    }

    /**
     * Expects two compiled shader ids from loadVertexShader and loadFragmentShader.
     */
    public static int createProgram(int vertexShader, int fragmentShader) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // When the link fails, only the GL info log is written, and the program id is returned
        // either way.
        if (linked[0] != GLES20.GL_TRUE) {
            EditorLog.INSTANCE.error("GlHelper link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    /**
     * Creates, uploads and compiles one shader of the given GL type. When compiling fails, the
     * info log is written and the shader id is still returned.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] != GLES20.GL_TRUE) {
            EditorLog.INSTANCE.error("GlHelper compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
