package com.bytedance.ttgame.record.video;

import android.hardware.HardwareBuffer;
import android.os.ParcelFileDescriptor;

/** A consumer that takes the frames through a shared hardware buffer and a fence per frame. */
public interface CaptureConsumerHWB extends CaptureConsumer {
    void setHardwareBuffer(HardwareBuffer buffer);

    void onCaptureRecv(int textureId, int width, int height, int rotation, ParcelFileDescriptor fence);
}
