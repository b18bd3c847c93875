/*
 * Exercises IRecordService with a FakeGameRecorder installed on a Robolectric activity. The tests
 * cover support checks driven by free storage, a recording whose two audio tracks are mixed after
 * stop, and a recording reshaped by the storage downgrade and low-fps settings, with periodic sync
 * events. setUp pushes the settings JSON and then fetches the service and sets its event listener,
 * so every test sees the same policies; tearDown uninstalls the fake. Recorder events go into
 * events, and startRecord results go into results.
 */
package com.bytedance.game.showmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.bravifen.dragonlite.TestMedia;
import com.bytedance.game.gffmpeg.FFmpegCmd;
import com.bytedance.game.showmaker.api.core.MakerServiceManager;
import com.bytedance.game.showmaker.api.record.AudioOption;
import com.bytedance.game.showmaker.api.record.IRecordInfoManager;
import com.bytedance.game.showmaker.api.record.IRecordService;
import com.bytedance.game.showmaker.api.record.RecordAudioFileResult;
import com.bytedance.game.showmaker.api.record.RecordConfig;
import com.bytedance.game.showmaker.api.record.RecordResult;
import com.bytedance.game.showmaker.api.record.RecordVideoFileResult;
import com.bytedance.game.showmaker.api.record.RecorderEvent;
import com.bytedance.game.showmaker.api.record.VideoQuality;
import com.bytedance.game.showmaker.lib.common.MakerSettingsManager;
import com.bytedance.ttgame.record.FakeGameRecorder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Recording with the game recorder (byteRec) through IRecordService. */
@RunWith(RobolectricTestRunner.class)
public class GameRecordTest {
    /**
     * The number of ShadowStatFs blocks in one GiB, so free space can be registered in whole
     * gigabytes.
     */
    private static final int GB_BLOCKS = (1 << 30) / ShadowStatFs.BLOCK_SIZE;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final List<RecordResult> results = new CopyOnWriteArrayList<>();
    private final List<RecorderEvent> events = new ArrayList<>();
    private IRecordService service;
    private Activity game;
    private FakeGameRecorder recorder;

    @Before
    public void setUp() throws Exception {
        ShowMakerTestSupport.initByGSDK(false);
        // Below 1 GB free: not supported; otherwise record at 360p with bitrate factor 3 and, at
        // 360p, 20 fps. Sync events every 2 s after the first one.
        JSONObject downgrade = new JSONObject().put("enable", true).put("min_required_size", 1L << 30)
                .put("downgrade_config_array", new JSONArray()
                        .put(new JSONObject().put("required_size", 8L << 30).put("new_quality", 0))
                        .put(new JSONObject().put("required_size", 0).put("new_quality", 1).put("bitrate_factor", 3)));
        MakerSettingsManager.onSettingsUpdated(new JSONObject().put("is_use_byte_rec", 1)
                .put("record_storage_downgrade_config", downgrade).put("low_force_fps", 20)
                .put("send_sync_event_interval_s", 2));
        service = MakerServiceManager.getService(IRecordService.class);
        service.setRecordEventListener(events::add);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        recorder = FakeGameRecorder.install(game);
        // Each test starts with no audio files queued on the fake recorder.
        recorder.audioFiles.clear();
    }

    @After
    public void tearDown() {
        FakeGameRecorder.uninstall();
    }

    /**
     * The prepare callback must run exactly once, with true, before service.prepare returns.
     */
    private void prepare() {
        List<Boolean> prepared = new ArrayList<>();
        service.prepare(game, prepared::add);
        assertEquals(List.of(true), prepared);
    }

    @Test
    public void supportFollowsTheFreeSpaceTheSettingsAskFor() throws Exception {
        // the free space is read at most once a second
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 * GB_BLOCKS, GB_BLOCKS / 2, GB_BLOCKS / 2);
        Thread.sleep(1100);
        assertEquals(12003, service.isSupportedDetail(game));
        assertFalse(service.isSupported(game));
        // asked every 300 ms (as while recording), the new free space is read within the second
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 * GB_BLOCKS, 2 * GB_BLOCKS, 2 * GB_BLOCKS);
        // The check is retried up to five times, 300 ms apart, which covers 1.5 s, longer than the
        // one-second reading interval.
        for (int i = 0; i < 5 && service.isSupportedDetail(game) != 0; i++) {
            Thread.sleep(300);
        }
        assertEquals(0, service.isSupportedDetail(game));
        assertTrue(service.isSupportVideoInnerRecord());
    }

    @Test
    public void recordsVideoAndMixesTwoAudioTracks() throws Throwable {
        // The fake gives a 1 s video and two audio tracks, of 1 s and 2 s.
        recorder.videoFile = TestMedia.mp4(tmp.getRoot(), "game.mp4", 1.0, 160, 96, false).getAbsolutePath();
        recorder.audioFiles.add(TestMedia.wav(tmp.getRoot(), "a.wav", 1.0, 44100, 1).getAbsolutePath());
        recorder.audioFiles.add(TestMedia.wav(tmp.getRoot(), "b.wav", 2.0, 44100, 1).getAbsolutePath());
        prepare();
        String roundId = service.startRecord(new RecordConfig(VideoQuality.R_540P, 30, AudioOption.REALTIME), results::add);
        assertFalse(roundId.isEmpty());
        assertTrue(service.isRecording());
        // With audio requested, the fake is driven in VIDEO_FIRST mode; the NO_AUDIO test below
        // expects VIDEO_ONLY.
        assertEquals("VIDEO_FIRST", recorder.config.getMode().name());
        // Starting the recording sends event 1 straight away.
        assertEquals(1, events.get(0).getEvent());

        service.stopRecord();
        // the mix runs in the ShowMaker process's FFmpeg service; the result comes after it
        ShowMakerTestSupport.runWithRemoteService(() -> {
            // Polls for the result for up to 2000 × 10 ms, 20 s, inside the remote-service block
            // so the mix can run there.
            for (int i = 0; i < 2000 && results.isEmpty(); i++) {
                Thread.sleep(10);
            }
            return null;
        });
        assertTrue(results.get(0).getError().toString(), results.get(0).isSuccess());
        assertEquals(roundId, results.get(0).getRoundId());

        IRecordInfoManager infos = service.getRecordInfoManager();
        RecordVideoFileResult video = infos.getRecordVideoFile(roundId);
        assertTrue(video.getError().isSuccess());
        assertEquals(recorder.videoFile, video.getPath());
        RecordAudioFileResult audio = infos.getRecordAudioFile(roundId);
        assertTrue(audio.getError().isSuccess());
        // The mixed audio is written next to the recorder's files as org_audio_ followed by the
        // round id and .wav.
        assertEquals(List.of(new File(tmp.getRoot(), "org_audio_" + roundId + ".wav").getAbsolutePath()), audio.getPath());
        // the mix takes the second (2 s) track from its offset, 500 ms: 1.5 s
        assertEquals(1500, FFmpegCmd.parseMediaInfo(audio.getPath().get(0), 1).durationUs / 1000, 60);

        // Deleting the round removes the video and the mixed audio, after which a lookup of the
        // round's video reports 12201.
        infos.deleteRecordInfo(roundId);
        assertFalse(new File(recorder.videoFile).exists());
        assertFalse(new File(audio.getPath().get(0)).exists());
        assertEquals(12201, infos.getRecordVideoFile(roundId).getError().code);
    }

    @Test
    public void storageAndFpsPoliciesShapeTheRecordingAndSyncEventsFollowTheFirstFrame() throws Exception {
        // 2 GB free passes the 1 GB minimum but not the 8 GB entry, so the 0-byte entry applies:
        // quality 1, which is 360p, with bitrate factor 3.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 * GB_BLOCKS, 2 * GB_BLOCKS, 2 * GB_BLOCKS);
        Thread.sleep(1100);
        recorder.videoFile = TestMedia.mp4(tmp.getRoot(), "game.mp4", 1.0, 160, 96, false).getAbsolutePath();
        prepare();
        // At 360p the custom bitrate is width × height × 3, taken from the bitrate_factor setting.
        assertEquals(VideoQuality.R_360P.getWidth() * VideoQuality.R_360P.getHeight() * 3,
                VideoQuality.R_360P.getCustomBitrate());
        RecordConfig config = new RecordConfig(VideoQuality.R_720P, 30, AudioOption.NO_AUDIO);
        String roundId = service.startRecord(config, results::add);
        // startRecord rewrites the requested 720p at 30 fps in the config itself, to 360p and to
        // the low_force_fps of 20.
        assertEquals(VideoQuality.R_360P, config.getVideoQuality());
        assertEquals(20, config.getCaptureFPS());
        assertEquals("VIDEO_ONLY", recorder.config.getMode().name());

        // first frame now, a sync event 1 s later, then one every 2 s
        assertEquals(1, events.size());
        // The first sync event, code 2, follows the first-frame event by 1 s; after that one comes
        // every 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, events.size());
        assertEquals(2, events.get(1).getEvent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(3, events.size());

        service.stopRecord();
        // The stop result is delivered on the main looper, so the looper is drained before results
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.get(0).isSuccess());
        assertEquals(roundId, results.get(0).getRoundId());
        // the round is over: no more sync events, and it left no audio
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, events.size());
        // A round recorded with NO_AUDIO reports 12207 when its audio file is asked for.
        assertEquals(12207, service.getRecordInfoManager().getRecordAudioFile(roundId).getError().code);
        service.getRecordInfoManager().deleteRecordInfo(roundId);
    }
}
