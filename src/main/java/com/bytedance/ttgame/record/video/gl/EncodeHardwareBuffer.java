/*
 * Keeps the status code from Bridge.nativeCreateHardwareBuffer and exposes a HardwareBuffer and a
 * texture id. Nothing in this class assigns those two fields; config hands the object itself to
 * Bridge.nativeConfigHardwareBuffer.
 */
package com.bytedance.ttgame.record.video.gl;

import android.hardware.HardwareBuffer;

import com.bytedance.ttgame.record.video.Bridge;
import com.bytedance.ttgame.record.video.utils.UlienLog;

public class EncodeHardwareBuffer {
    private static final String TAG = "EncodeHardwareBuffer";
    private HardwareBuffer hardwareBuffer;
    private int textureId;
    /**
     * Defaults to -1 and is overwritten by the constructor; the log check in create treats 0 as
     * success.
     */
    private int createResult = -1;

    private EncodeHardwareBuffer(int result) {
        createResult = result;
    }

    /**
     * A non-zero native result is logged, but an object is still returned, so callers must check
     * getCreateResult.
     */
    public static EncodeHardwareBuffer create(boolean cyc, int width, int height) {
        int result =  Bridge.nativeCreateHardwareBuffer(cyc, width, height);
        if (result != 0) {
            UlienLog.e(TAG, "nativeCreateHardwareBuffer return " + result);
        }
        return new EncodeHardwareBuffer(result);
    }

    public int getCreateResult() {
        return createResult;
    }

    public int config() {
        return Bridge.nativeConfigHardwareBuffer(this);
    }

    public HardwareBuffer getHardwareBuffer() {
        return hardwareBuffer;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Closing twice is harmless, because the reference is nulled after the first close.
     */
    public void close() {
        if (hardwareBuffer != null) {
            hardwareBuffer.close();
            hardwareBuffer = null;
        }
    }
}
