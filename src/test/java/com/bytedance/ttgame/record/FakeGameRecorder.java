package com.bytedance.ttgame.record;

import android.content.Context;
import android.os.SystemClock;

import com.bytedance.ttgame.encoder.common.EncodeResult;
import com.bytedance.ttgame.encoder.common.SampleFormat;
import com.bytedance.ttgame.record.video.RecordResult;
import com.bytedance.ttgame.record.video.codec.UlienRecordEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the game recorder where it needs a GPU: the first video frame on start, and on stop a
 * session with the given video file and audio tracks (track i starts i * 500 ms in).
 */
public class FakeGameRecorder extends GameRecorderImpl {
    private static FakeGameRecorder instance;
    public final List<String> audioFiles = new ArrayList<>();
    public String videoFile;
    public RecordConfig2 config;

    /** Makes GameRecorder.getInstance() answer this recorder; call before the recorder's prepare. */
    public static FakeGameRecorder install(Context context) {
        if (instance == null) {
            init(context);
            instance = new FakeGameRecorder();
        }
        recorder = instance;
        return instance;
    }

    public static void uninstall() {
        recorder = null;
    }

    @Override
    public void startRecording(RecordConfig2 config) {
        this.config = config;
        UlienRecordEvent first = new UlienRecordEvent(UlienRecordEvent.EVENT_VIDEO_ENCODING_FIRST_FRAME, "first frame");
        first.data = String.valueOf(SystemClock.elapsedRealtimeNanos());
        config.listener.onEvent(first);
    }

    @Override
    public void stopRecording() {
        RecordSession session = new RecordSession(config);
        session.videoResult = new RecordResult();
        session.videoResult.recordCaptureEventResult(UlienRecordEvent.EVENT_ENCODING_VIDEO_END, videoFile);
        session.audioResult = new EncodeResult();
        for (int i = 0; i < audioFiles.size(); i++) {
            EncodeResult.TrackMeta meta = new EncodeResult.TrackMeta(44100, 1, SampleFormat.INT_16);
            meta.updateTimes(1_000_000L + i * 500_000L, 1_000_000L);
            session.audioResult.filePaths.add(audioFiles.get(i));
            session.audioResult.metas.add(meta);
        }
        session.audioResult.setFinished(true);
        config.listener.onResult(session);
    }
}
