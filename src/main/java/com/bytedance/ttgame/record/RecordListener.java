package com.bytedance.ttgame.record;

import com.bytedance.ttgame.record.video.UlienError;
import com.bytedance.ttgame.record.video.UlienEvent;

/**
 * Listener for one recording. onResult fires once per finished session; errors and events may come
 * before it.
 */
public interface RecordListener {

    /**
     * 录制结束回调
     *
     * @param session 录制会话
     */
    void onResult(RecordSession session);

    /**
     * 录制发生错误回调
     *
     * @param error 错误信息
     */
    void onError(UlienError error);

    /**
     * 录制事件回调
     *
     * @param event 事件信息
     */
    void onEvent(UlienEvent event);
}
