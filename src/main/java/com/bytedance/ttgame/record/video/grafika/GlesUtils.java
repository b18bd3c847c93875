/*
 * Builds GL programs and textures on the current context. createProgram compiles the vertex
 * shader, then the fragment shader, and links both into a program. It returns the program id, or 0
 * at the first failed step, after logging that step. getGlVersion reads GL_VERSION through
 * GlUtils.parseGlVersion, and createTexture defers to GlUtils.generateTexture.
 */
package com.bytedance.ttgame.record.video.grafika;

import android.opengl.GLES10;
import android.opengl.GLES30;

import com.bytedance.ttgame.record.video.utils.UlienLog;

import java.nio.IntBuffer;

/** Program and texture helpers for the encoder's GL thread. */
public final class GlesUtils {
    private static final String TAG = "GlesUtils";

    private GlesUtils() {
    }

    /** The current context's GLES version, e.g. 3.2; 0 when unknown. */
    public static float getGlVersion() {
        String version = GlUtils.parseGlVersion(GLES10.glGetString(GLES10.GL_VERSION));
        try {
            return version != null ? Float.parseFloat(version) : 0f;
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** Compiles and links the two shaders; 0 on failure. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES30.GL_VERTEX_SHADER, vertexSource);
        if (vertex == 0) {
            return 0;
        }
        int fragment = loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragment == 0) {
            // The compiled vertex shader is deleted here so it does not outlive a failed fragment
            // compile.
            GLES30.glDeleteShader(vertex);
            return 0;
        }
        int program = GLES30.glCreateProgram();
        if (program == 0) {
            UlienLog.e(TAG, "glCreateProgram failed");
            return 0;
        }
        GLES30.glAttachShader(program, vertex);
        GLES30.glAttachShader(program, fragment);
        GLES30.glLinkProgram(program);
        int[] status = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, status, 0);
        // Deleting attached shaders only flags them; GL frees them together with the program, so
        // this is done whether or not the link succeeded.
        GLES30.glDeleteShader(vertex);
        GLES30.glDeleteShader(fragment);
        if (status[0] != GLES30.GL_TRUE) {
            UlienLog.e(TAG, "link program failed: " + GLES30.glGetProgramInfoLog(program));
            GLES30.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES30.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, compiled, 0);
        // A status of 0 (GL_FALSE) means failure; the info log is read before the shader is
        // deleted.
        if (compiled[0] == 0) {
            UlienLog.e(TAG, "compile shader " + type + " failed: " + GLES30.glGetShaderInfoLog(shader));
            GLES30.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static int createTexture(IntBuffer buffer) {
        return GlUtils.generateTexture(buffer);
    }
}
