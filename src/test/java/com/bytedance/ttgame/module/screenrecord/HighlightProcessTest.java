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

    /** The standard output of a command (ffprobe, ffmpeg). */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** The MD5 of the first picture shown from the given second on. */
    private static String firstPicture(String path, String second) throws Exception {
        return run("ffmpeg", "-v", "error", "-ss", second, "-i", path, "-an", "-frames:v", "1", "-f", "md5", "-");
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
        // the first cut is whole: 2 s of video from 0, whose first picture is the recording's at 1.0 s
        String first = videos[0].getLocalPath();
        String[] video = run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries",
                "stream=start_time,duration", "-of", "csv=p=0", first).split(",");
        assertEquals(String.join(",", video), 2, video.length);
        assertEquals(0.0, Double.parseDouble(video[0]), 0.05);
        assertEquals(2.0, Double.parseDouble(video[1]), 0.1);
        assertEquals(firstPicture(recording.getPath(), "1.0"), firstPicture(first, "0"));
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
    public void webTrafficOfASubSecondRecordingIsAnEstimate() throws Exception {
        IScreenRecordService service = ProcessTestSupport.start(true);
        File recording = TestMedia.mp4(tmp.getRoot(), "short.mp4", 0.5, 160, 96, true);
        String taskId = service.generateHighlightTask(
                new ProcessConfig("{\"key_moments\":[{\"time\":250}]}", CutMode.AI, null, recording.getAbsolutePath(), 7, "role-1", 0));

        List<Float> traffic = new ArrayList<>();
        service.getWebTraffic(taskId, FuncType.PROCESS, (ok, mb) -> traffic.add(ok ? mb : -1f));
        await(() -> !traffic.isEmpty());
        // the recording's half second is the whole: a finite estimate, not a division by zero
        assertTrue(traffic.toString(), traffic.get(0) > 0 && !Float.isInfinite(traffic.get(0)));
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
        // the server's ranges (1.0-3.0 s), start moved by 1 as the task hands them on, in seconds
        assertEquals(2, ranges.get(0).size());
        assertEquals(2f, ranges.get(0).get(0).getStartTime(), 0f);
        assertEquals(3f, ranges.get(0).get(0).getEndTime(), 0f);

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

        // pause during the server's poll: the poll stops and the task pauses; resume ends it once
        ScreenRecordProcessEndpoints.HOLD_QUERIES.set(true);
        List<PostProcessResult> results = new ArrayList<>();
        service.postRecordProcess(taskId, new PostProcessCallback() {
            @Override public void onResult(PostProcessResult result) {
                results.add(result);
            }
        });
        await(() -> ScreenRecordProcessEndpoints.HITS.containsKey("status"));
        assertTrue(service.pauseTaskWithId(taskId));
        IProcessTask task = HighlightManager.INSTANCE.obtainBaseProcessTask(taskId);
        await(() -> task.getMTaskStatus() == IProcessTask.TaskStatus.PAUSE);
        ScreenRecordProcessEndpoints.HOLD_QUERIES.set(false);
        assertTrue(service.resumeTaskWithId(taskId));
        await(() -> results.size() == 2);
        assertEquals(-120002, results.get(0).getGsdkError().getCode());
        PostProcessResult done = results.get(1);
        assertEquals(done.toString(), 0, done.getGsdkError().getCode());
        // the estimate before processing (2 x 2 s of a 6 s recording) is within a factor of 3 of
        // what was made and fetched (stream-copied cuts also carry the frames before their start)
        float made = 0;
        for (ConvertResult video : done.getVideos()) {
            made += new File(video.getLocalPath()).length() / (1024f * 1024f);
        }
        float estimate = traffic.get(0);
        assertTrue(estimate + " MB estimated, " + made + " MB made", estimate > made / 3 && estimate < made * 3);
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

        // delete during the server's poll: the poll stops, no success follows, the task is gone
        String second = service.generateHighlightTask(
                new ProcessConfig(KEY_MOMENTS, CutMode.AI, null, recording.getAbsolutePath(), 7, "role-1", 0));
        ScreenRecordProcessEndpoints.HOLD_QUERIES.set(true);
        int polls = ScreenRecordProcessEndpoints.HITS.get("status").get();
        List<PostProcessResult> deleted = new ArrayList<>();
        service.postRecordProcess(second, new PostProcessCallback() {
            @Override public void onResult(PostProcessResult result) {
                deleted.add(result);
            }
        });
        await(() -> ScreenRecordProcessEndpoints.HITS.get("status").get() > polls);
        assertTrue(service.deleteTaskWithId(second));
        await(() -> service.getReplayTrackIdForTask(second).isEmpty());
        ScreenRecordProcessEndpoints.HOLD_QUERIES.set(false);
        ProcessTestSupport.idle();
        assertEquals(1, deleted.size());
        assertEquals(-120003, deleted.get(0).getGsdkError().getCode());
    }
}
