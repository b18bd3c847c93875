/*
 * Runs VideoTimelineConfigurer.validateAll on a hand-built EditorModel and checks what it writes
 * back into the model. Pause, constant-speed and curve-speed effects set each video clip's span on
 * the timeline. Audio clips and stickers are anchored to clips by index, percent or millisecond
 * offset. A video clip with its own audio has that audio split at a pause, a text sticker with
 * several lines is split into one sticker per line, and the encode settings are brought into
 * range. The validated helper gives the configurer an event handler backed by its own
 * HandlerThread and stops that thread afterwards.
 */
package com.bytedance.game.geditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.HandlerThread;

import com.bravifen.dragonlite.TestMedia;
import com.bytedance.game.geditor.api.GBitrateMode;
import com.bytedance.game.geditor.api.GScaleType;
import com.bytedance.game.geditor.api.GVideoEncodeSetting;
import com.bytedance.game.geditor.api.effect.GTimeCurveSpeedEffect;
import com.bytedance.game.geditor.api.effect.GTimePauseEffect;
import com.bytedance.game.geditor.api.effect.GTimeSpeedEffect;
import com.bytedance.game.geditor.api.source.GAudioClip;
import com.bytedance.game.geditor.api.source.visual.GImageSticker;
import com.bytedance.game.geditor.api.source.visual.GTextSticker;
import com.bytedance.game.geditor.api.source.visual.GVideoClip;
import com.bytedance.game.geditor.model.MediaInfoCache;
import com.bytedance.game.geditor.model.inner.InnerAudioClip;
import com.bytedance.game.geditor.model.inner.InnerSticker;
import com.bytedance.game.geditor.model.inner.InnerVideoClip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each generated video is 2 s long at 160x96.
     */
    private String mp4(String name) throws Exception {
        return TestMedia.mp4(tmp.getRoot(), name, 2.0, 160, 96, false).getAbsolutePath();
    }

    @Test
    public void validateAllPlacesClipsAudioAndStickers() throws Exception {
        EditorModel model = new EditorModel(RuntimeEnvironment.getApplication());
        // Only this clip gets a registered audio track, so it is the only clip whose own audio is
        // added to the audio list.
        String a = EditorTestSupport.withAudioTrack(new File(mp4("a.mp4")), 2_000_000).getAbsolutePath();
        // The clip is trimmed to 1 s starting at 0.5 s, and a 0.3 s pause begins 0.2 s into it,
        // giving the 1.3 s span checked below.
        GVideoClip trimmed = new GVideoClip(a, 0.5, 1.0, 1f, GScaleType.TYPE_CENTER_CROP);
        trimmed.setEffectList(Arrays.asList(new GTimePauseEffect(0.2, 0.3)));
        GVideoClip constant = new GVideoClip(mp4("b.mp4"));
        constant.setEffectList(Arrays.asList(new GTimeSpeedEffect(0.0, 1.0, 2.0)));
        GVideoClip curve = new GVideoClip(mp4("c.mp4"));
        curve.setEffectList(Arrays.asList(new GTimeCurveSpeedEffect(new ArrayList<>(Arrays.asList(
                new GTimeCurveSpeedEffect.GTimeSpeedAnchor(0.0, 1.0), new GTimeCurveSpeedEffect.GTimeSpeedAnchor(1.0, 3.0))))));
        for (GVideoClip clip : Arrays.asList(trimmed, constant, curve)) {
            model.getVideoClips().add(new InnerVideoClip(clip));
        }
        GAudioClip bgm = new GAudioClip(EditorTestSupport.withAudioTrack(
                TestMedia.wav(tmp.getRoot(), "bgm.wav", 1.0, 44100, 2), 1_000_000).getAbsolutePath());
        // The background audio starts halfway through clip 1, which spans 1.3 to 2.8 s, so at 2.05
        // s. It ends halfway through clip 2, which spans 2.8 to 3.8 s, so at 3.3 s, for a duration
        // of 1.25 s.
        bgm.setStartVideoIndex(1);
        bgm.setEndVideoIndex(2);
        bgm.setStartVideoPercent(0.5f);
        bgm.setEndVideoPercent(0.5f);
        model.getAudioClips().add(new InnerAudioClip(bgm));
        GImageSticker image = new GImageSticker("unused.png");
        image.setStartVideoIndex(0);
        image.setEndVideoIndex(2);
        // With time offsets on, the sticker starts 100 ms after clip 0 starts (0.1 s) and ends 500
        // ms before clip 2 ends (3.8 − 0.5 = 3.3 s).
        image.setUseTimeOffset(true);
        image.setStartVideoOffsetMs(100);
        image.setEndVideoOffsetMs(-500);
        model.getImageClips().add(new InnerSticker(image));
        GTextSticker texts = new GTextSticker(0.0, 1.0, "");
        // The two lines share the sticker's 0 to 1 s window, so the second line is expected at 0.5
        // to 1 s with the x offset of its Point, 3.
        texts.setTextList(new ArrayList<>(Arrays.asList("x", "y")));
        texts.setTextOffsetList(new ArrayList<>(Arrays.asList(new Point(1, 2), new Point(3, 4))));
        // a sticker is Serializable: the line offsets come through it too
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(texts);
        }
        GTextSticker copy = (GTextSticker) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(texts.getTextOffsetList(), copy.getTextOffsetList());
        model.getImageClips().add(new InnerSticker(texts));
        // Every field is out of range here (odd sizes, zero bitrate, 90 fps, zero GOP), and
        // validateAll is expected to rewrite them in this same object.
        GVideoEncodeSetting setting = new GVideoEncodeSetting(161, 99, 0, 90, 0);
        model.setEncodeSetting(setting);
        VideoTimelineConfigurer configurer = validated(model);

        // Trim 0.5 s + 1 s, a 0.3 s pause; 2 s at double speed; 2 s on a curve from speed 1 to 3.
        long[][] spans = {{0, 1_300_000}, {1_300_000, 2_800_000}, {2_800_000, 3_800_000}};
        for (int i = 0; i < 3; i++) {
            assertEquals(spans[i][0], model.getVideoClips().get(i).getStartShowPts());
            assertEquals(spans[i][1], model.getVideoClips().get(i).getEndShowPts());
        }
        assertEquals(3_800_000, configurer.getTotalDuration());
        // Anchored BGM first, then the trimmed clip's own audio split at its pause.
        assertEquals(3, model.getAudioClips().size());
        InnerAudioClip anchored = model.getAudioClips().get(0);
        assertEquals(2.05, anchored.getPlayTime(), 1e-9);
        assertEquals(1.25, anchored.getDuration(), 1e-9);
        assertEquals(0.2, model.getAudioClips().get(1).getDuration(), 1e-9);
        assertEquals(0.5, model.getAudioClips().get(2).getPlayTime(), 1e-9);
        assertEquals(0.7, model.getAudioClips().get(2).getStartPts(), 1e-9);
        assertEquals(0.8, model.getAudioClips().get(2).getDuration(), 1e-9);
        // Image sticker 100 ms after clip 0 starts until 500 ms before clip 2 ends; texts split.
        assertEquals(3, model.getImageClips().size());
        assertEquals(100_000, model.getImageClips().get(0).getStartShowPts());
        assertEquals(3_300_000, model.getImageClips().get(0).getEndShowPts());
        InnerSticker second = model.getImageClips().get(2);
        assertEquals(500_000, second.getStartShowPts());
        assertEquals(1_000_000, second.getEndShowPts());
        assertEquals(3, second.getSticker().getOffsetX());
        assertEquals("x", ((GTextSticker) model.getImageClips().get(1).getSticker()).getText());
        // Size aligned down to 4, bitrate w*h*7 with VBR, fps outside 1..60 -> 30, GOP 5.
        assertEquals(160, setting.getWidth());
        assertEquals(96, setting.getHeight());
        assertEquals(160 * 96 * 7, setting.getBitrate());
        assertEquals(GBitrateMode.VBR, setting.getBitrateMode());
        assertEquals(30, setting.getFps());
        assertEquals(5, setting.getIFrameInterval());
    }

    @Test
    public void pauseAtClipStartDelaysItsAudio() throws Exception {
        EditorModel model = new EditorModel(RuntimeEnvironment.getApplication());
        GVideoClip clip = new GVideoClip(EditorTestSupport.withAudioTrack(new File(mp4("a.mp4")), 2_000_000).getAbsolutePath());
        clip.setEffectList(Arrays.asList(new GTimePauseEffect(0.0, 0.5)));
        model.getVideoClips().add(new InnerVideoClip(clip));
        model.setEncodeSetting(new GVideoEncodeSetting(160, 96, 0, 30, 5));
        VideoTimelineConfigurer configurer = validated(model);

        // Nothing plays during the pause; the clip's audio starts after it and runs to the clip end.
        assertEquals(2_500_000, configurer.getTotalDuration());
        assertEquals(1, model.getAudioClips().size());
        assertEquals(0.5, model.getAudioClips().get(0).getPlayTime(), 1e-9);
        assertEquals(2.0, model.getAudioClips().get(0).getDuration(), 1e-9);
    }

    /** Runs validateAll on the model, as the engine does on its handler thread, and checks it passes. */
    private static VideoTimelineConfigurer validated(EditorModel model) {
        // The thread is started before the handler is built on it and is quit once validation
        // returns, since it serves only this one run.
        HandlerThread thread = new HandlerThread("timeline");
        thread.start();
        VideoTimelineConfigurer configurer = new VideoTimelineConfigurer(
                new MediaEditorEngine.EventHandler(thread, new MediaEditorEngine(model)), model, new MediaInfoCache());

        assertTrue(configurer.validateAll());
        thread.quit();
        return configurer;
    }
}
