/*
 * Robolectric tests of ISimpleProcessService's processing and of UploadVideosController's uploads,
 * each first starting the module signed in through ProcessTestSupport.start with the LocalServer
 * HTTP server behind it. Processing runs on generated mp4 files, and callback results are waited
 * for with ProcessTestSupport.await, which idles the main looper while background threads work.
 * The light process job reaches WorkerService only when the test starts the intent the module
 * asked the system to start. Uploads go to the local server, with request counts read from
 * ScreenRecordProcessEndpoints.HITS and failures injected through its static flags.
 */
package com.bytedance.ttgame.module.screenrecord;

import static com.bytedance.ttgame.module.screenrecord.ProcessTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bravifen.dragonlite.TestMedia;
import com.bytedance.game.gffmpeg.FFmpegCmd;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService;
import com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo;
import com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo;
import com.bytedance.ttgame.module.screenrecord.api.SampleClipResult;
import com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback;
import com.bytedance.ttgame.module.screenrecord.api.SampleCutResult;
import com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback;
import com.bytedance.ttgame.module.screenrecord.api.SimpleProcessCallback;
import com.bytedance.ttgame.module.screenrecord.api.SimpleProcessResult;
import com.bytedance.ttgame.module.screenrecord.api.SimpleVideoInfo;
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings;
import com.bytedance.ttgame.module.screenrecord.net.FetchVCloudConfigResponseData;
import com.bytedance.ttgame.module.screenrecord.process.WorkerService;
import com.bytedance.ttgame.module.screenrecord.uploader.UploadVideosCallback;
import com.bytedance.ttgame.module.screenrecord.uploader.UploadVideosController;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import localserver.LocalServer;
import localserver.ScreenRecordProcessEndpoints;

/** Simple processing through ISimpleProcessService; the self uploader's sliced upload. */
@RunWith(RobolectricTestRunner.class)
public class SimpleProcessAndUploadTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void server() throws Exception {
        LocalServer.start();
    }

    private static long durationMs(String path) {
        // parseMediaInfo gives microseconds; dividing by 1000 gives ms, so 2 500 000 us becomes
        // 2500.
        return FFmpegCmd.parseMediaInfo(path, 1).durationUs / 1000;
    }

    @Test
    public void sampleCutConcatAndClip() throws Exception {
        ProcessTestSupport.start(true);
        ISimpleProcessService simple = ModuleManager.INSTANCE.getService(ISimpleProcessService.class);
        // A 5 s, 160x96 mp4, long enough to hold both ranges below.
        String video = TestMedia.mp4(tmp.getRoot(), "round.mp4", 5.0, 160, 96, true).getAbsolutePath();
        // Ranges in seconds: 0.5 to 1.5 is 1 s, 2.0 to 3.5 is 1.5 s.
        List<ReplayRangeInfo> ranges = Arrays.asList(new ReplayRangeInfo(0.5, 1.5), new ReplayRangeInfo(2.0, 3.5));

        List<SampleCutResult> cut = new ArrayList<>();
        simple.sampleProcessVideo(video, new ArrayList<>(ranges), new SampleCutResultCallback() {
            @Override public void onProgress(float progress) {
            }

            @Override public void onResult(SampleCutResult result) {
                cut.add(result);
            }
        });
        await(() -> !cut.isEmpty());
        assertEquals(cut.get(0).getGsdkError().toString(), 0, cut.get(0).getGsdkError().getCode());
        // The cut joins both ranges into one file: 1 s + 1.5 s = 2500 ms, with 250 ms of slack.
        assertEquals(2500, durationMs(cut.get(0).getResultPath()), 250);

        List<SampleClipResult> clip = new ArrayList<>();
        simple.sampleClipVideo(video, new ArrayList<>(ranges), new SampleClipResultCallback() {
            @Override public void onProgress(float progress) {
            }

            @Override public void onResult(SampleClipResult result) {
                clip.add(result);
            }
        });
        await(() -> !clip.isEmpty());
        assertEquals(0, clip.get(0).getGsdkError().getCode());
        // Clipping instead gives one file per range, in range order; the second is 1.5 s long.
        assertEquals(2, clip.get(0).getClipList().size());
        assertEquals(1500, durationMs(clip.get(0).getClipList().get(1)), 250);
    }

    @Test
    public void lightProcessHandsTheMediaEditorJobToTheWorkerService() throws Exception {
        ProcessTestSupport.start(true);
        ISimpleProcessService simple = ModuleManager.INSTANCE.getService(ISimpleProcessService.class);
        LightProcessInfo info = new LightProcessInfo();
        info.getVideoInfoList().add(new SimpleVideoInfo(TestMedia.mp4(tmp.getRoot(), "v.mp4", 1.0, 160, 96, true).getAbsolutePath(),
                0f, -1f, 1f, com.bytedance.game.geditor.api.GScaleType.TYPE_CENTER_INSIDE, new ArrayList<>()));
        List<SimpleProcessResult> results = new ArrayList<>();
        String taskId = simple.lightProcess(info, new SimpleProcessCallback() {
            @Override public void onProgress(float progress) {
            }

            @Override public void onResult(SimpleProcessResult result) {
                results.add(result);
            }
        });
        // the preview of the same edit: a token from the preview player's native side
        String token = simple.generatePreviewToken(info);
        // A 16-character lowercase hex token; the message shows the token when it does not match.
        assertTrue(token, token.matches("[0-9a-f]{16}"));
        // the worker process's service gets the editor job: run it as the system would
        Intent job = nextService();
        assertEquals("media_editor_light_process", job.getStringExtra("cmd"));
        assertEquals(taskId, job.getStringExtra("task_id"));
        // Flags 0 and start id 1; the service takes cmd and task_id from the intent.
        Robolectric.buildService(WorkerService.class, job).create().startCommand(0, 1);

        // The editor runs the edit; here it stops at the video encoder (no H.264 encoder under
        // Robolectric, -1200), and that outcome comes back as the light process error (reason 145).
        await(() -> !results.isEmpty());
        assertEquals(-129999, results.get(0).getGsdkError().getCode());
        assertTrue(results.get(0).getGsdkError().toString(), results.get(0).getGsdkError().toString().contains("reasonCode: 145"));
    }

    /**
     * getNextStartedService removes each intent it returns, so intents for other services or
     * without cmd are dropped while polling, and the first WorkerService intent carrying cmd is
     * returned.
     */
    private static Intent nextService() throws InterruptedException {
        List<Intent> started = new ArrayList<>();
        await(() -> {
            Intent intent = shadowOf((android.app.Application) ProcessTestSupport.app()).getNextStartedService();
            if (intent != null && intent.getComponent() != null
                    && WorkerService.class.getName().equals(intent.getComponent().getClassName()) && intent.hasExtra("cmd")) {
                started.add(intent);
            }
            return !started.isEmpty();
        });
        return started.get(0);
    }

    @Test
    public void slicedUploadRetriesALostPart() throws Exception {
        ProcessTestSupport.start(true);
        File file = tmp.newFile("big.mp4");
        // 300 KiB of bytes from a fixed seed, so each run sends the same data; the first 8 bytes
        // become an MP4 ftyp box header, which the notes file below lacks.
        byte[] data = new byte[300 * 1024];
        new Random(7).nextBytes(data);
        System.arraycopy(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, 0, data, 0, 8);
        Files.write(file.toPath(), data);
        FetchVCloudConfigResponseData sign = new FetchVCloudConfigResponseData("local",
                LocalServer.url().replaceAll("^http://|/$", ""), 64 * 1024, 1, 2, 1, 2, "t");
        // The server drops one part once, so one slice has to be sent again.
        ScreenRecordProcessEndpoints.FAIL_PARTS.set(1);

        List<String> vids = upload(sign, Collections.singletonList(file));

        assertTrue(vids.get(0), vids.get(0).startsWith("obj_"));
        // The stored object equals the input byte for byte, so the resent slice landed in its
        // place.
        assertArrayEquals(data, Files.readAllBytes(new File(LocalServer.root(), vids.get(0)).toPath()));
        // 4 slices (the last 44 KiB merged into the one before), one of them sent twice
        assertEquals(5, ScreenRecordProcessEndpoints.HITS.get("upload/multipart/part").get());

        // a file that is no video fails (after the controller's retries) instead of never ending
        File notes = tmp.newFile("notes.mp4");
        Files.write(notes.toPath(), "not a video".getBytes(StandardCharsets.UTF_8));
        assertEquals(Collections.singletonList("fail 110000"), upload(sign, Collections.singletonList(notes)));
    }

    @Test
    public void cappedUploadStartsTheFilesBeyondTheCap() throws Exception {
        ProcessTestSupport.start(true);
        // the factor caps the uploads at one a core; one file more than that waits for a place
        int count = Runtime.getRuntime().availableProcessors() + 1;
        List<File> files = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = tmp.newFile("clip" + i + ".mp4");
            // Each tiny file differs in its last byte after the ftyp header.
            Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', (byte) i});
            files.add(file);
        }
        FetchVCloudConfigResponseData sign = new FetchVCloudConfigResponseData("local",
                LocalServer.url().replaceAll("^http://|/$", ""), 64 * 1024, 1, 2, 1, 2, "t");
        JSONObject settings = ScreenRecordSettings.getMSettings();
        // The settings are copied before the factor is set, so the saved object is unchanged and
        // the finally restores it.
        ScreenRecordSettings.INSTANCE.init(new JSONObject(settings.toString()).put("uploader_concurrent_factor", 1));
        try {
            List<String> vids = upload(sign, files);

            assertEquals(count, vids.size());
            // Every file went up through the straight endpoint, one hit each, the one that waited
            // for a place included.
            assertEquals(count, ScreenRecordProcessEndpoints.HITS.get("upload/straight").get());
        } finally {
            ScreenRecordSettings.INSTANCE.init(settings);
        }
    }

    /** Uploads the files through UploadVideosController and waits for its answer: the ids, or "fail code". */
    private static List<String> upload(FetchVCloudConfigResponseData sign, List<File> files) throws Exception {
        List<String> vids = new ArrayList<>();
        // Success adds all ids at once and a failure adds one fail entry, so a non-empty list
        // means the controller has finished; isCancel is not read.
        new UploadVideosController(2, sign, files, new UploadVideosCallback() {
            @Override public void onSuccess(List<String> result) {
                vids.addAll(result);
            }

            @Override public void onFail(long errorCode, boolean isCancel) {
                vids.add("fail " + errorCode);
            }

            @Override public void onProgress(float progress) {
            }
        }, "round-1", null).start();
        await(() -> !vids.isEmpty());
        return vids;
    }
}
