/*
 * Exercises video export in three ways: a full GMediaEditor job over a timeline of ffmpeg-made
 * clips, audio and stickers; a direct AudioEditorEngine mix and mux through real FFmpeg, checked
 * with ffprobe; and cancelling a job. Robolectric lists no H.264 encoder, so the full job can only
 * be checked up to the encoder's error. After each test the FFmpeg command queue is drained so no
 * command carries over into the next one.
 */
package com.bytedance.game.geditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravifen.dragonlite.TestMedia;
import com.bytedance.game.geditor.api.GMediaEditor;
import com.bytedance.game.geditor.api.GVideoEncodeSetting;
import com.bytedance.game.geditor.api.effect.GGaussianBlurEffect;
import com.bytedance.game.geditor.api.effect.GScaleEffect;
import com.bytedance.game.geditor.api.effect.GTimeSpeedEffect;
import com.bytedance.game.geditor.api.source.GAudioClip;
import com.bytedance.game.geditor.api.source.visual.GImageSticker;
import com.bytedance.game.geditor.api.source.visual.GTextSticker;
import com.bytedance.game.geditor.api.source.visual.GVideoClip;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.HandlerThread;

import com.bytedance.game.geditor.ffmpeg.AudioEditorEngine;
import com.bytedance.game.geditor.model.inner.InnerAudioClip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void waitForFFmpeg() throws InterruptedException {
        // Blocks until FFmpegCmd's queue is empty, for up to 20 s.
        EditorTestSupport.awaitFFmpegIdle();
    }

    private GMediaEditor composed() throws Exception {
        File root = tmp.getRoot();
        GMediaEditor editor = new GMediaEditor(RuntimeEnvironment.getApplication());
        // The first clip is 1 s at 160x96 with a sine audio track, given speed 2.0 over its first
        // 0.5 s and a blur over the same span.
        GVideoClip first = new GVideoClip(TestMedia.mp4(root, "a.mp4", 1.0, 160, 96, true).getAbsolutePath());
        first.setEffectList(Arrays.asList(new GTimeSpeedEffect(0.0, 0.5, 2.0), new GGaussianBlurEffect(0.0, 0.5)));
        editor.addVideoClip(first);
        // The second clip has no audio track, so the timeline mixes clips with and without sound.
        editor.addVideoClip(new GVideoClip(TestMedia.mp4(root, "b.mp4", 1.0, 160, 96, false).getAbsolutePath()));
        // The 0.5 s WAV is registered with the shadow extractor as 500000 µs, matching its real
        // length.
        editor.addAudioClip(new GAudioClip(EditorTestSupport.withAudioTrack(TestMedia.wav(root, "bgm.wav", 0.5, 44100, 2), 500_000).getAbsolutePath(), 0.2, 1.0, 0.5f, true));
        GImageSticker image = new GImageSticker(0.0, 1.0, TestMedia.image(root, "s.png", 32, 24).getAbsolutePath());
        image.setEffectList(Arrays.asList(new GScaleEffect(0.0, 0.5, 1.5f, 1.5f)));
        editor.addSticker(image);
        editor.addSticker(new GTextSticker(0.5, 1.0, "end"));
        return editor;
    }

    @Test
    public void processReportsItsOutcome() throws Exception {
        GMediaEditor editor = composed();
        EditorTestSupport.Recorder recorder = new EditorTestSupport.Recorder();
        editor.setCallback(recorder);
        File out = new File(tmp.getRoot(), "out.mp4");
        // The output size matches the 160x96 clips.
        editor.process(out.getAbsolutePath(), new GVideoEncodeSetting(160, 96, 0, 30, 5));
        EditorTestSupport.idleUntil(recorder::ended, 30_000);
        // Timeline and media info pass; Robolectric lists no H.264 encoder, so the encoder's error ends the job.
        assertEquals(1, recorder.events.size());
        // Exactly one event, whose text begins with "error -1200 ", trailing space included.
        assertTrue(recorder.events.get(0), recorder.events.get(0).startsWith("error -1200 "));
    }

    @Test
    public void audioMixAndFinalMuxRunThroughFFmpeg() throws Exception {
        File root = tmp.getRoot();
        InnerAudioClip bgm = new InnerAudioClip(new GAudioClip(
                TestMedia.wav(root, "bgm.wav", 0.3, 22050, 1).getAbsolutePath(), 0.2, 1.0, 0.5f, true));
        List<Object> done = new ArrayList<>();
        HandlerThread thread = new HandlerThread("mix");
        thread.start();
        // The engine reports to this handler on its own thread; the callback records each message
        // as "what obj".
        MediaEditorEngine.EventHandler handler = new MediaEditorEngine.EventHandler(thread,
                new MediaEditorEngine(new EditorModel(RuntimeEnvironment.getApplication())));
        handler.setCallback(msg -> done.add(msg.what + " " + msg.obj));
        AudioEditorEngine engine = new AudioEditorEngine(Arrays.asList(bgm), 1500, handler);
        File mixed = new File(root, "mix.aac");
        File out = new File(root, "out.mp4");

        engine.mixAudio(mixed.getAbsolutePath());
        // The mux starts only after the mix message arrives, because muxVideo is given no audio
        // path and takes the audio from the mix.
        EditorTestSupport.idleUntil(() -> !done.isEmpty(), 20_000);
        engine.muxVideo(TestMedia.mp4(root, "v.mp4", 1.0, 160, 96, false).getAbsolutePath(), out.getAbsolutePath());
        EditorTestSupport.idleUntil(() -> done.size() > 1, 20_000);
        // Stops the handler thread once both messages are in.
        thread.quit();

        // Message 5 carries the mixed file's path and message 6 the muxed file's path, in that
        // order.
        assertEquals(Arrays.asList("5 " + mixed, "6 " + out), done);
        // The silent base sets the mix to the timeline's 1.5 s; the mux keeps both streams.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,duration",
                "-of", "csv=p=0", out.getAbsolutePath()).start();
        String streams = new String(probe.getInputStream().readAllBytes()).trim();
        probe.waitFor();
        // Either stream order is accepted: audio of 1.4 or 1.5-something seconds and video of
        // 1.0-something seconds.
        assertTrue(streams, streams.matches("(?s)audio,1\\.[45]\\d*\\s+video,1\\.0\\d*|video,1\\.0\\d*\\s+audio,1\\.[45]\\d*"));
    }

    @Test
    public void cancelGivesMinus1000() throws Exception {
        GMediaEditor editor = composed();
        EditorTestSupport.Recorder recorder = new EditorTestSupport.Recorder();
        editor.setCallback(recorder);
        editor.process(new File(tmp.getRoot(), "out.mp4").getAbsolutePath(), new GVideoEncodeSetting(160, 96, 0, 30, 5));
        // Cancels right after process, before the main looper has been idled even once.
        editor.cancel();
        EditorTestSupport.idleUntil(recorder::ended, 10_000);
        // Only the first event is checked, against its first 12 characters, "error -1000 ".
        assertEquals("error -1000 " , recorder.events.get(0).substring(0, 12));
    }
}
