/*
 * Runs the picture and activity cut modes and the video library against the local server, using
 * the endpoint hit counters to check which server calls each mode makes. run generates a task from
 * a config, starts its post-processing, and returns the first result once it arrives. The library
 * test makes two AI cuts for one role, finds them as another player by event and role and then by
 * alias, lists the user's videos, deletes one and lists again, and finally asks for share info.
 * Every test awaits callback lists instead of blocking, so callback work posted to the app still
 * runs.
 */
package com.bytedance.ttgame.module.screenrecord;

import static com.bytedance.ttgame.module.screenrecord.ProcessTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravifen.dragonlite.TestMedia;
import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.screenrecord.api.CutMode;
import com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback;
import com.bytedance.ttgame.module.screenrecord.api.FetchVideoListCallback;
import com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService;
import com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService;
import com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback;
import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult;
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig;
import com.bytedance.ttgame.module.screenrecord.api.ReplayVideoInfo;
import com.bytedance.ttgame.module.screenrecord.api.VideoInfoData;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import localserver.LocalServer;
import localserver.ScreenRecordProcessEndpoints;

/** Picture and activity modes through their interceptor chains; the video library and other players' videos. */
@RunWith(RobolectricTestRunner.class)
public class ModesAndLibraryTest {
    /**
     * A fresh folder per test for the generated recordings and images; JUnit deletes it
     * afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void server() throws Exception {
        LocalServer.start();
    }

    /**
     * Progress is ignored; only the first result is returned, so a later result would go
     * unchecked.
     */
    private static PostProcessResult run(IScreenRecordService service, ProcessConfig config) throws Exception {
        String taskId = service.generateHighlightTask(config);
        List<PostProcessResult> results = new ArrayList<>();
        service.postRecordProcess(taskId, new PostProcessCallback() {
            @Override public void onResult(PostProcessResult result) {
                results.add(result);
            }

            @Override public void onProgress(float progress) {
            }
        });
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void pictureModeUploadsThePickedPicturesAndActivityModeAsksTheServer() throws Exception {
        IScreenRecordService service = ProcessTestSupport.start(true);
        // A 2 s, 160x96 recording; the picture and activity runs both use it.
        File recording = TestMedia.mp4(tmp.getRoot(), "round.mp4", 2.0, 160, 96, false);
        // The key-moment JSON is empty here: picture mode takes its input from the path map set
        // below.
        ProcessConfig pictures = new ProcessConfig("{}", CutMode.PICTURE, null, recording.getAbsolutePath(), 7, "role-1", 0);
        Map<String, String> paths = new HashMap<>();
        paths.put("kill", TestMedia.image(tmp.getRoot(), "kill.png", 32, 32).getAbsolutePath());
        paths.put("win", TestMedia.image(tmp.getRoot(), "win.png", 32, 32).getAbsolutePath());
        // Must be set before run, since run generates the task from this config.
        pictures.setPicturePathMap(paths);

        PostProcessResult result = run(service, pictures);

        assertEquals(result.toString(), 0, result.getGsdkError().getCode());
        assertEquals(2, result.getVideos().length);
        // One upload per picture, so two for the two images, and one picture-fragment request
        // covering both.
        assertEquals(2, ScreenRecordProcessEndpoints.HITS.get("ttuploader").get());
        assertEquals(1, ScreenRecordProcessEndpoints.HITS.get("pic_fragments").get());

        // The activity config carries only an activity name; its run must end with code 0 after
        // one activity-fragment request.
        PostProcessResult activity = run(service,
                new ProcessConfig("{\"activity\":\"boss\"}", CutMode.ACTIVITY, null, recording.getAbsolutePath(), 7, "role-1", 0));
        assertEquals(activity.toString(), 0, activity.getGsdkError().getCode());
        assertEquals(1, ScreenRecordProcessEndpoints.HITS.get("activity_fragments").get());
    }

    @Test
    public void videoLibraryListsFindsDeletesAndShares() throws Exception {
        IScreenRecordService service = ProcessTestSupport.start(true);
        File recording = TestMedia.mp4(tmp.getRoot(), "round.mp4", 6.0, 160, 96, true);
        // Two key moments with event kill for role knight-42, so the lookups below can find both
        // by event and role.
        PostProcessResult made = run(service, new ProcessConfig(
                "{\"key_moments\":[{\"time\":2000,\"event_name\":\"kill\"},{\"time\":4500,\"event_name\":\"kill\"}]}",
                CutMode.AI, null, recording.getAbsolutePath(), 7, "knight-42", 0));
        assertEquals(made.toString(), 0, made.getGsdkError().getCode());
        assertEquals(2, made.getVideos().length);

        // another player finds the two by role and event, then by their alias id
        IRecordProcessService process = ModuleManager.INSTANCE.getService(IRecordProcessService.class);
        List<Integer> codes = new ArrayList<>();
        List<VideoInfoData> others = new ArrayList<>();
        // The query names the event kill and the role knight-42 given to the cuts above.
        process.fetchOtherVideoList(10, "", 0, "kill", "knight-42", 1, (error, data) -> {
            codes.add(error.getCode());
            others.add(data);
        });
        await(() -> !others.isEmpty());
        List<ReplayVideoInfo> found = others.get(0).getVideoList();
        assertEquals(2, found.size());
        // Compared as sets, since the order of the returned list is not asserted.
        assertEquals(Set.of(made.getVideos()[0].getAid(), made.getVideos()[1].getAid()),
                Set.of(found.get(0).getAid(), found.get(1).getAid()));
        assertEquals("knight-42", found.get(0).getRoleId());
        List<List<ReplayVideoInfo>> byAlias = new ArrayList<>();
        FetchVideoListCallback aliasCallback = (error, list) -> {
            codes.add(error.getCode());
            byAlias.add(list);
        };
        // The first lookup uses a known alias; the second, an alias that does not exist.
        process.fetchVideoListWithAliasIds(3, "role-1", List.of(found.get(0).getAliasId()), aliasCallback);
        await(() -> byAlias.size() == 1);
        process.fetchVideoListWithAliasIds(3, "role-1", List.of("alias_unknown"), aliasCallback);
        await(() -> byAlias.size() == 2);
        // Three code-0 answers: the event and role query and both alias lookups, so the unknown
        // alias gives an empty list rather than an error.
        assertEquals(List.of(0, 0, 0), codes);
        // Looking up one alias returns the same videos as the event and role query, in any order.
        assertEquals(Set.copyOf(found), Set.copyOf(byAlias.get(0)));
        assertEquals(0, byAlias.get(1).size());

        // Page 1 of 20, large enough to hold both videos made above.
        Map<String, Object> page = new HashMap<>();
        page.put("page", 1);
        page.put("page_size", 20);
        List<Map<String, Object>> lists = new ArrayList<>();
        FetchMarketingCallback listCallback = new FetchMarketingCallback() {
            @Override public void onSuccess(HashMap<String, Object> result) {
                lists.add(result);
            }

            @Override public void onFail(GSDKError error) {
                lists.add(new HashMap<>());
            }
        };
        service.fetchUserVideoList(ProcessTestSupport.app(), page, listCallback);
        await(() -> lists.size() == 1);
        assertEquals(2, ((List<?>) lists.get(0).get("video_list")).size());
        // the video made above is already downloaded: the list says where it is
        assertEquals(2, (int) ((com.bytedance.ttgame.module.screenrecord.api.VideoInfo)
                ((List<?>) lists.get(0).get("video_list")).get(0)).getStorageState());

        Map<String, Object> delete = new HashMap<>();
        // The key aids carries a single aid, the first video's, not a list.
        delete.put("aids", made.getVideos()[0].getAid());
        List<Integer> deleted = new ArrayList<>();
        service.deleteVideoRecord(ProcessTestSupport.app(), delete, error -> deleted.add(error.getCode()));
        await(() -> !deleted.isEmpty());
        assertEquals(0, (int) deleted.get(0));
        service.fetchUserVideoList(ProcessTestSupport.app(), page, listCallback);
        await(() -> lists.size() == 2);
        // After the delete the next listing holds only the other video.
        assertEquals(1, ((List<?>) lists.get(1).get("video_list")).size());

        List<String> share = new ArrayList<>();
        // Share info for m1: the expected text and share id are both built from that id.
        process.queryShareInfo("m1", 3, "game", null, (error, info, shareId) -> share.add(info + "|" + shareId));
        await(() -> !share.isEmpty());
        assertEquals("Watch my highlight m1|share_m1", share.get(0));
    }
}
