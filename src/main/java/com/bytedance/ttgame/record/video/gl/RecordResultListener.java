package com.bytedance.ttgame.record.video.gl;

import com.bytedance.ttgame.record.video.RecordResult;
import com.bytedance.ttgame.record.video.UlienError;
import com.bytedance.ttgame.record.video.UlienEvent;
import com.bytedance.ttgame.record.video.base.UlienCaptureError;
import com.bytedance.ttgame.record.video.base.UlienCaptureEvent;
import com.bytedance.ttgame.record.video.codec.UlienRecordError;
import com.bytedance.ttgame.record.video.codec.UlienRecordEvent;

/**
 * The video side's result, events and errors. Implementors override onEvent/onError or
 * dispatchEvent/dispatchError; the typed calls lead to onEvent/onError, and those to
 * dispatchEvent/dispatchError, which by default drop the call.
 */
public interface RecordResultListener {
    void onResult(RecordResult result);

    default void onRecordEvent(UlienRecordEvent event) {
        onEvent(event);
    }

    default void onCaptureEvent(UlienCaptureEvent event) {
        onEvent(event);
    }

    default void onRecordError(UlienRecordError error) {
        onError(error);
    }

    default void onCaptureError(UlienCaptureError error) {
        onError(error);
    }

    default void onEvent(UlienEvent event) {
        dispatchEvent(event);
    }

    default void onError(UlienError error) {
        dispatchError(error);
    }

    default void dispatchEvent(UlienEvent event) {
    }

    default void dispatchError(UlienError error) {
    }
}
