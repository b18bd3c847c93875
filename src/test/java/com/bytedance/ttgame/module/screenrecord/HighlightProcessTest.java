package com.bytedance.ttgame.module.screenrecord;

import static com.bytedance.ttgame.module.screenrecord.ProcessTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravifen.dragonlite.TestMedia;
import com.bytedance.game.gffmpeg.FFmpegCmd;
import com.bytedance.ttgame.module.screenrecord.api.ConvertResult;
import com.bytedance.ttgame.module.screenrecord.api.CutMode;
import com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService;
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerResult;
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback;
import com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo;
import com.bytedance.ttgame.module.screenrecord.api.FuncType;
import com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback;
import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult;
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import localserver.ScreenRecordProcessEndpoints;

/** Highlight videos through IScreenRecordService: key moments, cuts, uploads, server status, downloads. */
@RunWith(RobolectricTestRunner.class)
public class HighlightProcessTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The server runs before the application boots the screen record module. */
    @BeforeClass
    public static void server() throws Exception {
        LocalServer.start();
    }

    private static final String KEY_MOMENTS = "{\"key_moments\":[{\"time\":2000},{\"time\":4500}]}";

    private List<PostProcessResult> process(IScreenRecordService service, String taskId) throws Exception {
        List<PostProcessResult> results = new ArrayList<>();
        List<Float> progress = new ArrayList<>();
        service.postRecordProcess(taskId, new PostProcessCallback() {
            @Override public void onResult(PostProcessResult result) {
                results.add(result);
            }

            @Override public void onProgress(float p) {
                progress.add(p);
            }
        });
        await(() -> !results.isEmpty());
        return results;
    }

    @Test
    public void aiHighlightEndsInDownloadedVideos() throws Exception {
        IScreenRecordService service = ProcessTestSupport.start(true);
        File recording = TestMedia.mp4(tmp.getRoot(), "round.mp4", 6.0, 160, 96, true);
        ProcessConfig config = new ProcessConfig(KEY_MOMENTS, CutMode.AI, null, recording.getAbsolutePath(), 7, "role-1", 0);
        String taskId = service.generateHighlightTask(config);

        List<PostProcessResult> results = process(service, taskId);

        PostProcessResult result = results.get(0);
        assertEquals(result.toString(), 0, result.getGsdkError().getCode());
        ConvertResult[] videos = result.getVideos();
        assertEquals(2, videos.length);
        for (ConvertResult video : videos) {
            File file = new File(video.getLocalPath());
            assertTrue(file.getPath(), file.isFile());
            // each cut is the 2 s around its key moment
            assertEquals(2000, FFmpegCmd.parseMediaInfo(file.getPath(), 1).durationUs / 1000, 200);
        }
        assertEquals(1, ScreenRecordProcessEndpoints.HITS.get("cut").get());
        assertEquals(1, ScreenRecordProcessEndpoints.HITS.get("fragments").get());
        assertTrue(ScreenRecordProcessEndpoints.HITS.get("status").get() >= 2);
    }

    @Test
    public void clientCutModeEndsInTheEditorLicenceRefusal() throws Exception {
        IScreenRecordService service = ProcessTestSupport.start(true);
        File recording = TestMedia.mp4(tmp.getRoot(), "round.mp4", 6.0, 160, 96, true);
        String taskId = service.generateHighlightTask(
                new ProcessConfig(KEY_MOMENTS, CutMode.CLIENT, null, recording.getAbsolutePath(), 7, "role-1", 0));

        PostProcessResult result = process(service, taskId).get(0);

        // the editor licence server (ve_token) refuses: reason 118, extra code -1010
        assertEquals(-129999, result.getGsdkError().getCode());
        assertEquals(result.toString(), -1010, result.getGsdkError().getExtraErrorCode());
        assertTrue(result.getGsdkError().getAdditionalInfo(), result.getGsdkError().getAdditionalInfo().contains("reasonCode: 118"));
        assertEquals(1, ScreenRecordProcessEndpoints.HITS.get("ve_token").get());
        // the refused run gives the editor lock back for the next editor job
        assertEquals(1, com.bytedance.ttgame.module.screenrecord.process.VideoEditorProxy.Companion.getSEditorSemaphore().availablePermits());
    }

    @Test
    public void taskQueriesAndControls() throws Exception {
        IScreenRecordService service = ProcessTestSupport.start(true);
        File recording = TestMedia.mp4(tmp.getRoot(), "round.mp4", 6.0, 160, 96, true);
        String taskId = service.generateHighlightTask(
                new ProcessConfig(KEY_MOMENTS, CutMode.AI, null, recording.getAbsolutePath(), 7, "role-1", 0));

        List<List<ReplayRangeInfo>> ranges = new ArrayList<>();
        service.hasKeyMoment(taskId, (error, has, extras, covers, list) -> ranges.add(list));
        await(() -> !ranges.isEmpty());
        // the server's ranges, start moved by 1 ms as the task hands them on
        assertEquals(2, ranges.get(0).size());
        assertEquals(1001f, ranges.get(0).get(0).getStartTime(), 0f);
        assertEquals(3000f, ranges.get(0).get(0).getEndTime(), 0f);

        List<Float> traffic = new ArrayList<>();
        service.getWebTraffic(taskId, FuncType.PROCESS, (ok, mb) -> traffic.add(ok ? mb : -1f));
        await(() -> !traffic.isEmpty());
        assertTrue(traffic.toString(), traffic.get(0) > 0);

        // not started yet: nothing to pause or resume; the pending list is empty
        assertFalse(service.pauseTaskWithId(taskId));
        assertFalse(service.resumeTaskWithId(taskId));
        List<String> pending = new ArrayList<>();
        List<String> ids = (List<String>) (List<?>) service.fetchLastPendingHighlightVideos(
                (android.app.Application) ProcessTestSupport.app(), new PostProcessCallback() {
                    @Override public void onResult(PostProcessResult result) {
                        pending.add(result.getTaskId());
                    }
                });
        assertTrue(ids.isEmpty());

        PostProcessResult done = process(service, taskId).get(0);
        assertEquals(0, done.getGsdkError().getCode());
        // a video id is no alias the server knows: the query answers with an error and no progress
        List<Integer> progressCodes = new ArrayList<>();
        service.queryVideoProgress(done.getVideos()[0].getVid(), (error, aliasId, p) -> progressCodes.add(error.getCode()));
        await(() -> !progressCodes.isEmpty());
        assertTrue(progressCodes.get(0) != 0);

        // AI videos stay on the server: there is no local editor video to save
        List<Integer> saved = new ArrayList<>();
        service.saveToServer(taskId, new SaveToServerCallback() {
            @Override public void onResult(SaveToServerResult r) {
                saved.add(r.getGsdkError().getCode());
            }

            @Override public void onProgress(float p) {
            }
        });
        await(() -> !saved.isEmpty());
        assertEquals(-120004, (int) saved.get(0));

        assertTrue(service.deleteTaskWithId(taskId));
        assertFalse(service.deleteTaskWithId("no-such-task"));
    }
}
