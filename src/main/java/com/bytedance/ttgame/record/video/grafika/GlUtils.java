/*
 * Static GL and EGL helpers that act on whatever context is current on the calling thread. They
 * check GL errors by logging or throwing, parse a GL version string, and query the EGL client
 * version. They also read integers and create textures and framebuffers into a caller-supplied
 * IntBuffer, and fetch the capture texture id from the native side.
 */
package com.bytedance.ttgame.record.video.grafika;

import android.opengl.EGL14;
import android.opengl.GLES30;

import com.bytedance.ttgame.record.video.Bridge;
import com.bytedance.ttgame.record.video.utils.UlienLog;

import java.nio.IntBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** GL helpers for the capture; all run on the thread whose context is current. */
public final class GlUtils {
    private static final String TAG = "GlUtils";
    /**
     * Matches the first digits.digits run anywhere in the string, so a prefix such as "OpenGL ES "
     * is skipped.
     */
    private static final Pattern VERSION = Pattern.compile("(\\d+\\.\\d+)");

    private GlUtils() {
    }

    /** Logs and clears errors left by the caller's own GL work. */
    public static void checkPendingGlError(String op) {
        int error;
        // glGetError returns one queued error flag per call, so this loops until GL_NO_ERROR,
        // logging each flag and never throwing.
        while ((error = GLES30.glGetError()) != GLES30.GL_NO_ERROR) {
            UlienLog.w(TAG, op + ": pending glError 0x" + Integer.toHexString(error));
        }
    }

    public static void clearGlErrors(String op) {
        checkPendingGlError(op);
    }

    /** Throws when the last GL call failed. */
    public static void checkGlError(String op) {
        // Reads a single error flag; if several were queued, the rest stay for the next check.
        int error = GLES30.glGetError();
        if (error != GLES30.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            UlienLog.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }

    /** "OpenGL ES 3.2 V@415.0" gives "3.2"; null when there is no version number. */
    public static String parseGlVersion(String version) {
        if (version == null) {
            return null;
        }
        Matcher matcher = VERSION.matcher(version);
        return matcher.find() ? matcher.group(1) : null;
    }

    public static int getEglClientVersion() {
        // Stays 0 if eglQueryContext fails without throwing; only a thrown Throwable gives -1.
        int[] value = new int[1];
        try {
            EGL14.eglQueryContext(EGL14.eglGetCurrentDisplay(), EGL14.eglGetCurrentContext(),
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, value, 0);
        } catch (Throwable e) {
            return -1;
        }
        return value[0];
    }

    public static int getInteger(int name, IntBuffer buffer) {
        // Zeroes slot 0 first, so a name the query does not write reads back as 0 rather than a
        // stale value.
        buffer.put(0, 0);
        GLES30.glGetIntegerv(name, buffer);
        return buffer.get(0);
    }

    public static int generateTexture(IntBuffer buffer) {
        // Only slot 0 of the buffer is used; the new texture is left bound to GL_TEXTURE_2D, and
        // checkGlError throws if any of these calls failed.
        GLES30.glGenTextures(1, buffer);
        int texture = buffer.get(0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        checkGlError("generateTexture");
        return texture;
    }

    public static int generateFrameBuffer(IntBuffer buffer) {
        // Generates the name only; nothing is bound or attached here.
        GLES30.glGenFramebuffers(1, buffer);
        checkGlError("glGenFramebuffers");
        return buffer.get(0);
    }

    public static int createFramebuffer(IntBuffer buffer) {
        return generateFrameBuffer(buffer);
    }

    public static int checkFramebufferStatus(int target) {
        // Gives GL_FRAMEBUFFER_COMPLETE or the failing status for the framebuffer bound to target,
        // and never throws.
        return GLES30.glCheckFramebufferStatus(target);
    }

    /** The texture the game's Vulkan renderer shares with the capture, from the native side. */
    public static int getCaptureTextureId() {
        return Bridge.nativeGetCaptureTextureId();
    }
}
