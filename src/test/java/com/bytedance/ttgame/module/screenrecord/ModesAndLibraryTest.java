package com.bytedance.ttgame.module.screenrecord;

import static com.bytedance.ttgame.module.screenrecord.ProcessTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravifen.dragonlite.TestMedia;
import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.screenrecord.api.CutMode;
import com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback;
import com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService;
import com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import localserver.ScreenRecordProcessEndpoints;

/** Picture and activity modes through their interceptor chains; the video library. */
@RunWith(RobolectricTestRunner.class)
public class ModesAndLibraryTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void server() throws Exception {
        LocalServer.start();
    }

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
        File recording = TestMedia.mp4(tmp.getRoot(), "round.mp4", 2.0, 160, 96, false);
        ProcessConfig pictures = new ProcessConfig("{}", CutMode.PICTURE, null, recording.getAbsolutePath(), 7, "role-1", 0);
        Map<String, String> paths = new HashMap<>();
        paths.put("kill", TestMedia.image(tmp.getRoot(), "kill.png", 32, 32).getAbsolutePath());
        paths.put("win", TestMedia.image(tmp.getRoot(), "win.png", 32, 32).getAbsolutePath());
        pictures.setPicturePathMap(paths);

        PostProcessResult result = run(service, pictures);

        assertEquals(result.toString(), 0, result.getGsdkError().getCode());
        assertEquals(2, result.getVideos().length);
        assertEquals(2, ScreenRecordProcessEndpoints.HITS.get("ttuploader").get());
        assertEquals(1, ScreenRecordProcessEndpoints.HITS.get("pic_fragments").get());

        PostProcessResult activity = run(service,
                new ProcessConfig("{\"activity\":\"boss\"}", CutMode.ACTIVITY, null, recording.getAbsolutePath(), 7, "role-1", 0));
        assertEquals(activity.toString(), 0, activity.getGsdkError().getCode());
        assertEquals(1, ScreenRecordProcessEndpoints.HITS.get("activity_fragments").get());
    }

    @Test
    public void videoLibraryListsDeletesAndShares() throws Exception {
        IScreenRecordService service = ProcessTestSupport.start(true);
        File recording = TestMedia.mp4(tmp.getRoot(), "round.mp4", 6.0, 160, 96, true);
        PostProcessResult made = run(service, new ProcessConfig("{\"key_moments\":[{\"time\":2000}]}", CutMode.AI,
                null, recording.getAbsolutePath(), 7, "role-1", 0));
        assertEquals(made.toString(), 0, made.getGsdkError().getCode());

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
        assertEquals(1, ((List<?>) lists.get(0).get("video_list")).size());
        // the video made above is already downloaded: the list says where it is
        assertEquals(2, (int) ((com.bytedance.ttgame.module.screenrecord.api.VideoInfo)
                ((List<?>) lists.get(0).get("video_list")).get(0)).getStorageState());

        Map<String, Object> delete = new HashMap<>();
        delete.put("aids", made.getVideos()[0].getAid());
        List<Integer> deleted = new ArrayList<>();
        service.deleteVideoRecord(ProcessTestSupport.app(), delete, error -> deleted.add(error.getCode()));
        await(() -> !deleted.isEmpty());
        assertEquals(0, (int) deleted.get(0));
        service.fetchUserVideoList(ProcessTestSupport.app(), page, listCallback);
        await(() -> lists.size() == 2);
        assertEquals(0, ((List<?>) lists.get(1).get("video_list")).size());

        List<String> share = new ArrayList<>();
        ModuleManager.INSTANCE.getService(IRecordProcessService.class)
                .queryShareInfo("m1", 3, "game", null, (error, info, shareId) -> share.add(info + "|" + shareId));
        await(() -> !share.isEmpty());
        assertEquals("Watch my highlight m1|share_m1", share.get(0));
    }
}
