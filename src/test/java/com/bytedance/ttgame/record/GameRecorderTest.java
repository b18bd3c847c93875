package com.bytedance.ttgame.record;

import static com.bytedance.ttgame.encoder.EncoderTestSupport.assertThreadsEnd;
import static com.bytedance.ttgame.encoder.EncoderTestSupport.idleUntil;
import static com.bytedance.ttgame.encoder.EncoderTestSupport.readWav;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.IBinder;
import android.os.SystemClock;

import com.bytedance.gamerecord.ulien.common.ClockUtil;
import com.bytedance.gamerecord.ulien.common.RecordPauseTimer;
import com.bytedance.ttgame.encoder.aac.AacEncoderTest;
import com.bytedance.ttgame.record.video.GameCapture;
import com.bytedance.ttgame.record.video.SettingsManager;
import com.bytedance.ttgame.record.video.UlienError;
import com.bytedance.ttgame.record.video.UlienEvent;
import com.bytedance.ttgame.record.video.gl.GLEncodeService;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSystemClock;

/** The recorder as ShowMaker drives it: init, getInstance, start/pause/resume/stop with a RecordConfig2. */
@RunWith(RobolectricTestRunner.class)
public class GameRecorderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Listener listener = new Listener();
    private GameRecorder recorder;

    static class Listener implements RecordListener {
        final List<RecordSession> results = new CopyOnWriteArrayList<>();
        final List<Integer> errors = new CopyOnWriteArrayList<>();
        final List<Integer> events = new CopyOnWriteArrayList<>();

        @Override public void onResult(RecordSession session) { results.add(session); }
        @Override public void onError(UlienError error) { errors.add(error.code); }
        @Override public void onEvent(UlienEvent event) { events.add(event.code); }
    }

    @Before
    public void setUp() {
        GameRecorder.setLogTag("com.bytedance.ttgame.module.screenrecord.ReplaySubProcessInitCallback");
        assertTrue(GameRecorder.init(app));
        recorder = GameRecorder.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        recorder.stopRecording();
        idleUntil(() -> GameCapture.inst().isStopped());
        SettingsManager.setEnableSingleProcessCodec(false);
        SettingsManager.disableSingleCodecAsFallback = true;
    }

    private RecordConfig2 config(RecordMode mode, int codec, String path) {
        return new RecordConfig2.Builder().setMode(mode).setAudioCodec(codec).setOutputPath(path)
                .setListener(listener).build();
    }

    @Test
    @Config(shadows = AacEncoderTest.ShadowMediaCodecCallbackAfterConfigure.class)
    public void recordsGameAudioOnly() throws Exception {
        // An empty output path is a no-op.
        recorder.startRecording(config(RecordMode.AUDIO_ONLY, RecordConfig2.CODEC_PCM, ""));
        assertFalse(recorder.isRecording());

        // PCM: one WAV per game-audio track, next to the output path with the .wav extension.
        RecordSession pcm = record(RecordConfig2.CODEC_PCM, tmp.getRoot() + "/out/game.mp4");
        assertTrue(pcm.isSuccess());
        String wav = tmp.getRoot() + "/out/game_id_1_48000_2_s16.wav";
        assertEquals(wav, pcm.getAudioOutputPath());
        assertTrue(new File(wav).length() > 44);
        // No video clock in an audio-only session: the offset rule gives 0.
        assertEquals(0L, pcm.getAudioOffset(0));

        // Stopped straight after the start, every round ends with its result and leaves no encoder
        // running: what the hook had delivered by then is finished (a WAV the first buffer opened
        // gets its header), a round it delivered nothing to ends with no files, and nothing it
        // delivers later starts the encoder again. The last two rounds (PCM, then AAC) are paused
        // from the start, as the recorder's pause does through the capture, so no buffer reaches
        // their encoder, which is never prepared.
        for (int i = 0; i < 12; i++) {
            listener.results.clear();
            String base = tmp.getRoot() + "/quick/q" + i;
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            if (i >= 10) {
                GameCapture.inst().pauseCapture();
            }
            recorder.startRecording(config(RecordMode.AUDIO_ONLY,
                    i == 11 ? RecordConfig2.CODEC_AAC : RecordConfig2.CODEC_PCM, base + ".mp4"));
            recorder.stopRecording();
            GameCapture.inst().resumeCapture();
            assertThreadsEnd(before, "MultiTracksPCMEncoder");
            assertThreadsEnd(before, "AsyncAacEncoder");
            shadowOf(app.getMainLooper()).idle();
            assertEquals(1, listener.results.size());
            assertTrue(listener.results.get(0).isAudioSuccess());
            String quickWav = base + "_id_1_48000_2_s16.wav";
            if (new File(quickWav).exists()) {
                assertTrue(i < 10);
                assertEquals(List.of(quickWav), listener.results.get(0).getAudioFilePaths());
                readWav(quickWav, 48000, 2, 16, 1);
            } else {
                assertEquals(List.of(), listener.results.get(0).getAudioFilePaths());
            }
        }
        assertFalse(new File(tmp.getRoot() + "/quick/q11.mp4").exists());

        // AAC: muxed into the output path itself.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        // A round into a folder that does not exist fails (the muxer cannot open its file); the
        // next round gets a muxer of its own.
        recorder.startRecording(config(RecordMode.AUDIO_ONLY, RecordConfig2.CODEC_AAC, tmp.getRoot() + "/none/game.m4a"));
        idleUntil(() -> listener.errors.contains(130010));
        recorder.stopRecording();
        String m4a = tmp.getRoot() + "/game.m4a";
        RecordSession aac = record(RecordConfig2.CODEC_AAC, m4a);
        assertTrue(aac.isSuccess());
        assertEquals(m4a, aac.getAudioOutputPath());
        assertTrue(new File(m4a).length() > 0);

        // A VIDEO_FIRST round whose video stops at the GPU boundary (103) once the game audio has
        // opened the shared muxer: that muxer, waiting for a video track, is never stopped. The
        // next audio-only round still writes its own file.
        listener.results.clear();
        String vf = tmp.getRoot() + "/vf.mp4";
        recorder.startRecording(config(RecordMode.VIDEO_FIRST, RecordConfig2.CODEC_AAC, vf));
        waitFor(() -> new File(vf).exists());
        idleUntil(() -> listener.errors.contains(103));
        idleUntil(() -> !listener.results.isEmpty());
        assertFalse(listener.results.get(0).isVideoSuccess());
        assertTrue(listener.results.get(0).isAudioSuccess());
        String next = tmp.getRoot() + "/next.m4a";
        RecordSession after = record(RecordConfig2.CODEC_AAC, next);
        assertTrue(after.isSuccess());
        assertEquals(next, after.getAudioOutputPath());
        assertTrue(new File(next).length() > 0);
    }

    @Test
    public void videoRunsToTheGpuBoundary() throws Exception {
        // In-process encoder (GLRecorder): the capture finds no GLES 3 context on the render thread.
        recorder.startRecording(config(RecordMode.VIDEO_ONLY, RecordConfig2.CODEC_NONE, tmp.getRoot() + "/v.mp4"));
        assertFalse(GameCapture.inst().isStopped());
        idleUntil(() -> listener.errors.contains(103));
        assertTrue(GameCapture.inst().isStopped());
        assertFalse(recorder.isRecording());

        // VIDEO_FIRST with PCM, the video stopping there once the first game-audio buffer has
        // opened the track's WAV (on all but a slow run, before any audio is written to it): the
        // audio side still finishes the WAV, and the round ends with a result.
        listener.errors.clear();
        String base = tmp.getRoot() + "/pcm/vf";
        String wav = base + "_id_1_48000_2_s16.wav";
        recorder.startRecording(config(RecordMode.VIDEO_FIRST, RecordConfig2.CODEC_PCM, base + ".mp4"));
        waitFor(() -> new File(wav).exists());
        idleUntil(() -> listener.errors.contains(103));
        idleUntil(() -> !listener.results.isEmpty());
        assertFalse(listener.results.get(0).isVideoSuccess());
        assertTrue(listener.results.get(0).isAudioSuccess());
        assertEquals(List.of(wav), listener.results.get(0).getAudioFilePaths());
        readWav(wav, 48000, 2, 16, 1);
        // Paused from the start, the encoder gets no buffer before the video stops at 103 (the
        // stop resumes the capture just before it detaches the game audio, so a buffer may rarely
        // slip in), and the round still ends with its result.
        listener.errors.clear();
        listener.results.clear();
        GameCapture.inst().pauseCapture();
        recorder.startRecording(config(RecordMode.VIDEO_FIRST, RecordConfig2.CODEC_PCM, base + "2.mp4"));
        idleUntil(() -> listener.errors.contains(103));
        idleUntil(() -> !listener.results.isEmpty());
        assertFalse(listener.results.get(0).isVideoSuccess());
        assertTrue(listener.results.get(0).isAudioSuccess());
        String none = base + "2_id_1_48000_2_s16.wav";
        assertEquals(new File(none).exists() ? List.of(none) : List.of(), listener.results.get(0).getAudioFilePaths());
        listener.results.clear();

        // Encoder process (GLEncoderProxy -> GLEncodeService, here in this process): the capture's
        // hardware buffer cannot be made (110), which comes back from the service.
        Intent intent = new Intent(app, GLEncodeService.class);
        IBinder binder = Robolectric.buildService(GLEncodeService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, GLEncodeService.class), binder);
        SettingsManager.setEnableSingleProcessCodec(true);
        SettingsManager.disableSingleCodecAsFallback = false;
        listener.errors.clear();
        recorder.startRecording(config(RecordMode.VIDEO_FIRST, RecordConfig2.CODEC_PCM, tmp.getRoot() + "/vf.mp4"));
        idleUntil(() -> listener.errors.contains(110));
        // Both sides stop; the audio side's result still arrives.
        idleUntil(() -> !listener.results.isEmpty());
        assertTrue(listener.results.get(0).isAudioSuccess());
        assertFalse(listener.results.get(0).isVideoSuccess());
    }

    @Test
    public void pauseStopsTheActiveClock() throws Exception {
        recorder.startRecording(config(RecordMode.VIDEO_FIRST, RecordConfig2.CODEC_PCM, tmp.getRoot() + "/p.mp4"));
        recorder.pauseRecording();
        // A pause counts once media flows: the game audio arrives on the hook's thread.
        for (int i = 0; i < 200 && !RecordPauseTimer.isPaused(); i++) {
            Thread.sleep(10);
        }
        assertTrue(RecordPauseTimer.isPaused());
        long active = ClockUtil.activeMicros();
        long elapsed = ClockUtil.elapsedMicros();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertEquals(active, ClockUtil.activeMicros());

        recorder.resumeRecording();
        assertFalse(RecordPauseTimer.isPaused());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertEquals(active + 1_000_000, ClockUtil.activeMicros());
        assertEquals(elapsed + 3_000_000, ClockUtil.elapsedMicros());
    }

    /**
     * Waits (at most 10 s) without idling the main looper, so what the recorder posts there (a
     * capture error, say) waits too.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 10_000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(1);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private RecordSession record(int codec, String path) throws Exception {
        listener.results.clear();
        listener.events.clear();
        recorder.startRecording(config(RecordMode.AUDIO_ONLY, codec, path));
        idleUntil(() -> listener.events.contains(130002));
        assertTrue(recorder.isRecording());
        recorder.stopRecording();
        idleUntil(() -> !listener.results.isEmpty());
        assertFalse(recorder.isRecording());
        assertTrue(listener.events.toString(), listener.events.contains(130001));
        return listener.results.get(0);
    }
}
