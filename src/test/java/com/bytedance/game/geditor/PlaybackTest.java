package com.bytedance.game.geditor;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.bytedance.game.geditor.api.GMediaPreview;
import com.bytedance.game.geditor.preview.AVSynchronizer;
import com.bytedance.game.geditor.preview.Preview;
import com.bytedance.game.geditor.util.MediaClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The player the preview builds, driven as GMediaPreview's start/pause/seek messages drive it. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final List<String> calls = new ArrayList<>();

    private final Preview video = new Preview() {
        @Override public int getState() {
            return STATE_PLAYING;
        }

        @Override public void seek(int serialNumber, long timeUs) {
            calls.add("seek " + timeUs);
        }

        @Override public void refreshState(boolean playing, long timeUs) {
        }

        @Override public boolean prepare(int serialNumber) {
            return true;
        }

        @Override public void pause() {
            calls.add("pause");
        }

        @Override public void flush() {
            calls.add("flush");
        }

        @Override public void release() {
        }

        @Override public MediaClock getOutput() {
            return null;
        }
    };

    @Test
    public void startPauseSeekMoveStatusAndProgress() throws Exception {
        MediaPreviewEngine engine = new MediaPreviewEngine(new EditorModel2(RuntimeEnvironment.getApplication()));
        Handler main = new Handler(Looper.getMainLooper());
        List<String> events = new ArrayList<>();
        engine.getStatusListener().setHandler(main);
        engine.getStatusListener().setListener((status, code, msg) -> events.add(status.name()));
        engine.getProgressCallback().setHandler(main);
        engine.getProgressCallback().setCallback(seconds -> events.add("progress " + seconds));
        HandlerThread thread = new HandlerThread("player");
        thread.start();
        AVSynchronizer player = new AVSynchronizer(new MediaEditorEngine.EventHandler(thread, engine), 5_000_000, engine);
        player.addSynchronizer(video);

        player.prepare();
        player.start();
        player.seek(7_000_000);
        player.pause();
        player.pause();
        player.seek(-300);
        EditorTestSupport.idleUntil(() -> events.size() >= 5, 5_000);
        thread.quit();

        assertEquals(GMediaPreview.PlayStatus.READY_TO_PLAY, engine.getStatusListener().getPlayStatus());
        // Status goes straight to the listener, progress through the player thread; the second pause is refused.
        assertEquals(Arrays.asList("READY_TO_PLAY", "PLAYING", "READY_TO_PLAY"),
                events.stream().filter(e -> !e.startsWith("progress")).collect(Collectors.toList()));
        assertEquals(Arrays.asList("progress 5.0", "progress 0.0"),
                events.stream().filter(e -> e.startsWith("progress")).collect(Collectors.toList()));
        assertEquals(Arrays.asList("pause", "seek 5000000", "flush", "seek 0"), calls);
    }
}
