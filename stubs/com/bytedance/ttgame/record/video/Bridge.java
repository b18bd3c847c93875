/*
 * Stand-in for the recorder's native bridge (JNI into the game-side library): AHardwareBuffer
 * creation and binding to a GL texture, EGL native fences, the Vulkan library check and the Vulkan
 * capture texture. This host has no GPU or AHardwareBuffer, so it answers as a device without them:
 * buffers cannot be made (-1), no fence, no Vulkan.
 */
package com.bytedance.ttgame.record.video;

import android.hardware.HardwareBuffer;
import android.os.ParcelFileDescriptor;

import com.bytedance.ttgame.record.video.gl.EncodeHardwareBuffer;

public final class Bridge {
    private static final int ERROR_UNSUPPORTED = -1;

    private Bridge() {
    }

    public static int nativeCreateHardwareBuffer(boolean srgb, int width, int height) {
        return ERROR_UNSUPPORTED;
    }

    public static int nativeConfigHardwareBuffer(EncodeHardwareBuffer buffer) {
        return ERROR_UNSUPPORTED;
    }

    public static int nativeGetTextureFromHardwareBuffer(HardwareBuffer buffer) {
        return 0;
    }

    public static void nativeReleaseHardwareBuffer() {
    }

    public static ParcelFileDescriptor createFence() {
        return null;
    }

    public static void waitFence(ParcelFileDescriptor fence) {
    }

    public static boolean nativeCheckVulkanLib() {
        return false;
    }

    public static int nativeGetCaptureTextureId() {
        return 0;
    }
}
