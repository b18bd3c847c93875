package com.bytedance.game.geditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bravifen.dragonlite.TestMedia;
import com.bytedance.game.geditor.api.GMediaEditor;
import com.bytedance.game.geditor.api.GVideoEncodeSetting;
import com.bytedance.game.geditor.api.effect.GGrayEffect;
import com.bytedance.game.geditor.api.effect.GRotationEffect;
import com.bytedance.game.geditor.api.source.visual.GImageSticker;
import com.bytedance.game.geditor.api.source.visual.GTextSticker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CoverPictureTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void processPictureWritesJpegOfRequestedSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File png = TestMedia.image(tmp.getRoot(), "sticker.png", 32, 24);
        GMediaEditor editor = new GMediaEditor(context);
        GImageSticker image = new GImageSticker(0.0, 2.0, png.getAbsolutePath());
        image.setEffectList(Arrays.asList(new GRotationEffect(0.0, 1.0, 30f), new GGrayEffect()));
        editor.addSticker(image);
        editor.addSticker(new GTextSticker("cover"));
        EditorTestSupport.Recorder recorder = new EditorTestSupport.Recorder();
        editor.setCallback(recorder);
        File out = new File(tmp.getRoot(), "cover.jpg");
        GVideoEncodeSetting setting = new GVideoEncodeSetting(66, 50, 0, 30, 5);

        editor.processPicture(out.getAbsolutePath(), setting);
        EditorTestSupport.idleUntil(recorder::ended, 10_000);

        assertEquals(Arrays.asList("progress 1.0", "success"), recorder.events);
        BufferedImage picture = ImageIO.read(out);
        assertEquals(64, picture.getWidth());
        assertEquals(48, picture.getHeight());
        assertEquals(64 * 48 * 7, setting.getBitrate());
    }

    @Test
    public void unwritablePathGivesError() throws Exception {
        GMediaEditor editor = new GMediaEditor(RuntimeEnvironment.getApplication());
        editor.addSticker(new GTextSticker("cover"));
        EditorTestSupport.Recorder recorder = new EditorTestSupport.Recorder();
        editor.setCallback(recorder);
        editor.processPicture(new File(tmp.getRoot(), "none/cover.jpg").getAbsolutePath(),
                new GVideoEncodeSetting(64, 48, 0, 30, 5));
        EditorTestSupport.idleUntil(recorder::ended, 10_000);
        assertEquals(1, recorder.events.size());
        assertTrue(recorder.events.get(0), recorder.events.get(0).startsWith("error -1001"));
    }
}
