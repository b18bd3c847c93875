/*
 * An audio encoder warning code with its data, passed to RecordListener.onEvent. toString adds a
 * Chinese description for the three known warning codes and a generic text for any other code.
 */
package com.bytedance.ttgame.record;

import com.bytedance.ttgame.encoder.common.AudioEncoderErrorCode;
import com.bytedance.ttgame.record.video.UlienEvent;

public class UlienAudioEvent extends UlienEvent {

    /**
     * Any object; GameRecorderImpl passes the warning's string data here.
     */
    Object data;

    public UlienAudioEvent(int code) {
        super(code);
    }

    public UlienAudioEvent(int code, Object data) {
        super(code);
        this.data = data;
    }

    public Object getData() {
        return this.data;
    }

    @Override
    public String toString() {
        return "UlienAudioEvent{" +
                "code=" + code +
                ", data=" + data +
                ", desc=" + describeCode(code) +
                '}';
    }

    public static String describeCode(int code) {
        switch (code) {
            case AudioEncoderErrorCode.WARN_ENCODE_STARTED:
                return "开始音频编码";
            case AudioEncoderErrorCode.WARN_ENCODE_STOPPED:
                return "停止音频编码";
            case AudioEncoderErrorCode.WARN_FIRST_FRAME:
                return "音频首帧";
            default:
                return "no describe, " + code;
        }
    }
}
