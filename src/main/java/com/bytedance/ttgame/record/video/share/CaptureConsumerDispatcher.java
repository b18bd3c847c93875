package com.bytedance.ttgame.record.video.share;

import com.bytedance.ttgame.record.video.CaptureConsumer;

/** Hands one capture's frames on to every consumer added to it. */
public interface CaptureConsumerDispatcher extends CaptureConsumer {
    boolean addCaptureConsumer(CaptureConsumer consumer);

    boolean removeCaptureConsumer(CaptureConsumer consumer);

    void removeAllConsumer();

    boolean existConsumer();
}
