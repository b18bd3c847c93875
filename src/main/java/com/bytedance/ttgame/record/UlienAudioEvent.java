package com.bytedance.ttgame.record;

import com.bytedance.ttgame.record.video.UlienEvent;

/**
 * Audio encoder warnings forwarded to the listener. For 130001, data holds the first-frame
 * timestamp string.
 */
public class UlienAudioEvent extends UlienEvent {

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

    /**
     * Unknown codes still get a text that includes the number itself.
     */
    public static String describeCode(int code) {
        switch (code) {
            case 130002:
                return "开始音频编码";
            case 130003:
                return "停止音频编码";
            case 130001:
                return "音频首帧";
            default:
                return "no describe, " + code;
        }
    }
}
