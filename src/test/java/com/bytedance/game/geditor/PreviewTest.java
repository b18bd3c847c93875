/*
 * Drives a GMediaPreview through prepare, start, seek, pause and release, with one video clip and
 * one background audio clip. Every callback is written as a string into a single list, so the
 * order of the calls can be checked at the end. Robolectric is given a listed AVC decoder, and the
 * generated files get their tracks registered before they are read. After each test the code waits
 * for FFmpeg to go idle, so a mix still running cannot spill into the next test.
 */
package com.bytedance.game.geditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.bravifen.dragonlite.TestMedia;
import com.bytedance.game.geditor.api.GMediaPreview;
import com.bytedance.game.geditor.api.GVideoEncodeSetting;
import com.bytedance.game.geditor.api.source.GAudioClip;
import com.bytedance.game.geditor.api.source.visual.GVideoClip;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void waitForFFmpeg() throws InterruptedException {
        // Blocks until no FFmpeg work is pending, so temp files and callbacks from this test are
        // finished before the next one starts.
        EditorTestSupport.awaitFFmpegIdle();
    }

    /** Robolectric lists no codecs: list an H.264 decoder, which its MediaCodec then runs. */
    private static void listAvcDecoder() {
        // The listed decoder has the High profile at level 5.1, accepts flexible YUV420 and uses
        // the same 160x96 video format as the clip added below.
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.test.avc.decoder")
                .setIsHardwareAccelerated(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 160, 96)).setIsEncoder(false)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
    }

    @Test
    public void prepareStartSeekPause() throws Exception {
        listAvcDecoder();
        GMediaPreview preview = new GMediaPreview(RuntimeEnvironment.getApplication());
        preview.addVideoClip(new GVideoClip(EditorTestSupport.withVideoTrack(
                TestMedia.mp4(tmp.getRoot(), "a.mp4", 1.0, 160, 96, false), 160, 96, 1_000_000).getAbsolutePath()));
        preview.addAudioClip(new GAudioClip(EditorTestSupport.withAudioTrack(
                TestMedia.wav(tmp.getRoot(), "bgm.wav", 1.0, 44100, 2), 1_000_000).getAbsolutePath()));
        List<String> events = new ArrayList<>();
        // A status event gets its code appended only when the code is non-zero, so a plain "status
        // PLAYING" means the status arrived with code 0.
        preview.setPlayStatusListener((status, code, msg) -> events.add("status " + status + (code == 0 ? "" : " " + code)));
        preview.setProgressCallback(seconds -> events.add("progress " + seconds));
        // The preview writes its temporary files into this directory, and after release the
        // directory must end up empty.
        File cacheDir = RuntimeEnvironment.getApplication().getExternalFilesDir("g_media_editor");
        preview.prepare(new Surface(new SurfaceTexture(0)), new GVideoEncodeSetting(160, 96, 0, 30, 5),
                new GMediaPreview.OnPrepareCallback() {
                    @Override public void onSuccess(double totalDurationS) {
                        events.add("prepared " + totalDurationS);
                    }

                    @Override public void onError(int code, String msg, int subCode, String subMsg) {
                        events.add("error " + code + " " + msg);
                    }
                });
        // The mix goes to a temp AAC; Robolectric's MediaExtractor is told of its track before it is read.
        File[] mixed = cacheDir.listFiles((dir, name) -> name.endsWith("_temp_audio.aac"));
        // prepare must already have written exactly one mixed audio file by the time it returns.
        assertEquals(1, mixed.length);
        // The mixed file is registered as holding a 1 s audio track, matching the 1 s clips.
        EditorTestSupport.withAudioTrack(mixed[0], 1_000_000);
        // The wait ends on either prepare callback, so an error shows up in the event list rather
        // than as a hang.
        EditorTestSupport.idleUntil(() -> events.stream().anyMatch(e -> e.startsWith("prepared") || e.startsWith("error")), 20_000);

        preview.start();
        EditorTestSupport.idleUntil(() -> events.contains("status PLAYING"), 5_000);
        // A seek to 5 s on a 1 s timeline is still expected to report code 0.
        preview.seek(5.0, (code, msg) -> events.add("seek " + code));
        EditorTestSupport.idleUntil(() -> events.contains("seek 0"), 5_000);
        preview.pause();
        // The first READY_TO_PLAY sits at index 0, from prepare, so lastIndexOf above 0 waits for
        // the second one, which pause produces.
        EditorTestSupport.idleUntil(() -> events.lastIndexOf("status READY_TO_PLAY") > 0, 5_000);

        // Player built after the real FFmpeg mix; the seek is clamped to the 1 s timeline.
        assertEquals(Arrays.asList("status READY_TO_PLAY", "prepared 1.0", "status PLAYING", "seek 0", "status READY_TO_PLAY"),
                events.stream().filter(e -> !e.startsWith("progress")).collect(Collectors.toList()));
        // Progress events are left out of the order check above; at least one of them must reach
        // the 1.0 s end, and the whole list is the failure message.
        assertTrue(events.toString(), events.contains("progress 1.0"));
        preview.release();
        // Release clears the cache directory without blocking, so the test waits for the directory
        // to empty before asserting it.
        EditorTestSupport.idleUntil(() -> cacheDir.listFiles().length == 0, 5_000);
        assertEquals(0, cacheDir.listFiles().length);
    }
}
