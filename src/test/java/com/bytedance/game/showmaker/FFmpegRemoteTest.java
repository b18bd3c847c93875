/*
 * Calls FFmpegRemoteProxy's cut, concat, mux and mix inside runWithRemoteService, then measures
 * the output files with FFmpegCmd.parseMediaInfo. A missing input must come back as a
 * MakerException carrying a specific error code. setUp initialises ShowMaker before each test.
 * durationMs fails with the file's path when a file can't be parsed.
 */
package com.bytedance.game.showmaker;

import static com.bytedance.game.showmaker.ShowMakerTestSupport.runWithRemoteService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravifen.dragonlite.TestMedia;
import com.bytedance.game.gffmpeg.FFmpegCmd;
import com.bytedance.game.gffmpeg.GVideoInfo;
import com.bytedance.game.showmaker.lib.common.MakerException;
import com.bytedance.game.showmaker.lib.common.model.CutInfo;
import com.bytedance.game.showmaker.lib.common.remote.FFmpegRemoteProxy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FFmpegRemoteTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        ShowMakerTestSupport.initByGSDK(false);
    }

    private String path(String name) {
        return new File(tmp.getRoot(), name).getAbsolutePath();
    }

    private static long durationMs(String path) {
        GVideoInfo info = FFmpegCmd.parseMediaInfo(path, 1);
        assertTrue(path + " missing", info != null);
        // Converts microseconds to milliseconds with integer division.
        return info.durationUs / 1000;
    }

    @Test
    public void cutConcatMuxAndMixRunInTheRemoteService() throws Throwable {
        File clip = TestMedia.mp4(tmp.getRoot(), "clip.mp4", 2.0, 160, 96, true);
        File silent = TestMedia.mp4(tmp.getRoot(), "silent.mp4", 1.0, 160, 96, false);
        File wav = TestMedia.wav(tmp.getRoot(), "tone.wav", 1.0, 44100, 1);
        String video = clip.getAbsolutePath();

        runWithRemoteService(() -> {
            // Cutting 0 to 1 s of the 2 s clip gives a 1 s video, and cutting 0.25 to 0.75 s of
            // the WAV gives 500 ms of audio.
            FFmpegRemoteProxy.cut(video, Collections.singletonList(new CutInfo(0f, 1f, path("cut.mp4"))),
                    wav.getAbsolutePath(), Collections.singletonList(new CutInfo(0.25f, 0.75f, path("cut.wav"))),
                    "copy", true);
            // Joining the 2 s clip to itself gives 4 s.
            FFmpegRemoteProxy.concat(Arrays.asList(video, video), path("concat.mp4"));
            // Pairs the 1 s silent video with the 1 s WAV, which should give a 1 s result.
            FFmpegRemoteProxy.muxList(Collections.singletonList(silent.getAbsolutePath()),
                    Collections.singletonList(wav.getAbsolutePath()),
                    Collections.singletonList(path("mux.mp4")), FFmpegRemoteProxy.AUDIO_CODEC_AAC);
            // The start offsets are in milliseconds, one for each input, in the same order as the
            // paths.
            FFmpegRemoteProxy.INSTANCE.mixAudio(Arrays.asList(wav.getAbsolutePath(), video),
                    Arrays.asList(0L, 500L), path("mix.wav"));
            return null;
        });

        assertEquals(1000, durationMs(path("cut.mp4")), 150);
        assertEquals(500, durationMs(path("cut.wav")), 60);
        assertEquals(4000, durationMs(path("concat.mp4")), 150);
        assertEquals(1000, durationMs(path("mux.mp4")), 150);
        // the second input starts 500 ms in, so 1.5 s of it remain: the longest decides
        assertEquals(1500, durationMs(path("mix.wav")), 60);
    }

    @Test
    public void batchCutWithNoAudioCutsKeepsTheVideoCut() throws Throwable {
        File clip = TestMedia.mp4(tmp.getRoot(), "clip.mp4", 2.0, 160, 96, true);
        File wav = TestMedia.wav(tmp.getRoot(), "tone.wav", 1.0, 44100, 1);

        runWithRemoteService(() -> {
            // The list of audio cuts is empty, yet the video cut must still be written.
            FFmpegRemoteProxy.cut(clip.getAbsolutePath(), Collections.singletonList(new CutInfo(0f, 1f, path("cut.mp4"))),
                    wav.getAbsolutePath(), Collections.emptyList(), "copy", false);
            return null;
        });

        assertEquals(1000, durationMs(path("cut.mp4")), 150);
    }

    @Test
    public void missingInputEndsInTheCommandsErrorCode() throws Throwable {
        String missing = path("missing.mp4");
        try {
            // Each failing call gets its own runWithRemoteService, so the exception from the first
            // does not keep the second from running.
            runWithRemoteService(() -> {
                FFmpegRemoteProxy.concat(Arrays.asList(missing, missing), path("out.mp4"));
                return null;
            });
            fail("concat of a missing file succeeded");
        } catch (MakerException e) {
            // A failed concat reports 10021 and names the missing file in its extra message; a
            // failed cut reports 10019.
            assertEquals(10021, e.error.code);
            assertTrue(e.error.extraErrorMessage, e.error.extraErrorMessage.contains("missing.mp4"));
        }
        try {
            runWithRemoteService(() -> {
                FFmpegRemoteProxy.cut(missing, Collections.singletonList(new CutInfo(0f, 1f, path("c.mp4"))),
                        "", Collections.emptyList(), "copy", true);
                return null;
            });
            fail("cut of a missing file succeeded");
        } catch (MakerException e) {
            assertEquals(10019, e.error.code);
        }
    }
}
