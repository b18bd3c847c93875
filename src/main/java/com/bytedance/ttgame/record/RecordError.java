/*
 * Error for failures the recorder reports itself, such as a failed audio start, carrying a code
 * and an optional message to the listener.
 */
package com.bytedance.ttgame.record;

import com.bytedance.ttgame.record.video.UlienError;

public class RecordError extends UlienError {

    public RecordError(int code) {
        super(code);
    }

    public RecordError(int code, String message) {
        super(code, message);
    }
}
