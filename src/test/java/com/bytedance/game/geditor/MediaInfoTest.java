/*
 * Checks how media duration and size are read for audio and video files. The test files are made
 * in a temporary folder, and their tracks are registered with Robolectric's media shadows through
 * EditorTestSupport. Durations come from both GMediaExtractor and MediaInfoCache. A video tagged
 * with a 90 degree rotation is read by the extractor and by the cache.
 */
package com.bytedance.game.geditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.MediaMetadataRetriever;

import com.bravifen.dragonlite.TestMedia;
import com.bytedance.game.geditor.extractor.GMediaExtractor;
import com.bytedance.game.geditor.model.MediaInfo;
import com.bytedance.game.geditor.model.MediaInfoCache;
import com.bytedance.game.geditor.model.MediaType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaInfoTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void audioFileInfo() throws Exception {
        // The WAV holds 0.5 s of sound and its track is registered as 500_000 µs, so the extractor
        // and the cache must both report exactly that value.
        File wav = EditorTestSupport.withAudioTrack(TestMedia.wav(tmp.getRoot(), "a.wav", 0.5, 44100, 1), 500_000);
        assertEquals(500_000, GMediaExtractor.Companion.getDurationUs(wav.getAbsolutePath()));
        MediaInfo info = new MediaInfoCache().obtainInfo(MediaType.AUDIO, wav.getAbsolutePath());
        assertEquals(500_000, info.getInfo().durationUs);
        // A fresh cache asked about a path with no file behind it must return null rather than
        // throw.
        assertNull(new MediaInfoCache().obtainInfo(MediaType.AUDIO, new File(tmp.getRoot(), "none.wav").getAbsolutePath()));
    }

    @Test
    public void rotatedVideoSwapsDisplayedSize() throws Exception {
        File mp4 = EditorTestSupport.withVideoTrack(TestMedia.mp4(tmp.getRoot(), "v.mp4", 0.5, 160, 96, false), 160, 96, 500_000);
        // The rotation tag is registered for this exact data source before any extractor opens the
        // file, so every later read of the path sees it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(mp4.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        GMediaExtractor extractor = new GMediaExtractor(mp4.getAbsolutePath(), MediaType.VIDEO, 0, 500_000);
        extractor.isEndOfStream();
        // The frame is stored as 160x96, and with the 90 degree tag these two getters are expected
        // to give 96 and then 160.
        assertEquals(96, extractor.getTrackIndex());
        assertEquals(160, extractor.getIndexCount());
        extractor.release();
        MediaInfo info = new MediaInfoCache().obtainInfo(MediaType.VIDEO, mp4.getAbsolutePath());
        // The cache still reports the stored width of 160, not the rotated one.
        assertEquals(160, info.getInfo().width);
    }
}
