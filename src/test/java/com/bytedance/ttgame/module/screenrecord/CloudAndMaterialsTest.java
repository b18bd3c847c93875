/*
 * Exercises cloud recording, editor materials and the cache against the local server, which is
 * started once for the class. Each test starts the process support (true in the passing flows,
 * false in the login-failure test), registers callbacks that add to local lists, and awaits until
 * a list is filled before asserting. The cloud flow runs in order: generate a task, check it
 * exists, start it while paused so it shows as pending, resume so it finishes, fetch it by alias,
 * query its battle's status and delete it. The materials flow checks for an update, downloads,
 * checks again, then measures and clears the cache.
 */
package com.bytedance.ttgame.module.screenrecord;

import static com.bytedance.ttgame.module.screenrecord.ProcessTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback;
import com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback;
import com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService;
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudRecordResult;
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.GMReplayHighLightCloudConfig;
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.LocalServer;

/** Cloud record through ICloudRecordService; editor materials and cache through IScreenRecordService. */
@RunWith(RobolectricTestRunner.class)
public class CloudAndMaterialsTest {

    /**
     * Runs once before all tests, so the server is up before any service call reaches it.
     */
    @BeforeClass
    public static void server() throws Exception {
        LocalServer.start();
    }

    private static ICloudRecordService cloud() {
        ICloudRecordService cloud = ModuleManager.INSTANCE.getService(ICloudRecordService.class);
        // Every lookup initialises the service with the same role and number before use.
        cloud.init("role-1", 7);
        return cloud;
    }

    @Test
    public void cloudRecordCutsPollsAndDeletes() throws Exception {
        ProcessTestSupport.start(true);
        ICloudRecordService cloud = cloud();
        // The returned task id is the handle for the exist check and the start below.
        String taskId = cloud.generateHighlightTask(new GMReplayHighLightCloudConfig("battle-9", "{}", "1.0", "{}", null));

        List<String> exists = new ArrayList<>();
        cloud.existHighlightCloudVideo(taskId, (isExist, name, extra) -> exists.add(isExist + "|" + name + "|" + extra));
        await(() -> !exists.isEmpty());
        // The expected name and extra are built from the battle id: battle-9 gives battle_battle-9
        // and extra_battle-9.
        assertEquals("true|battle_battle-9|extra_battle-9", exists.get(0));

        // no progress listener (the API allows none); while paused the task waits as pending, and the
        // game may ask for the pending tasks with no listeners either, until resume polls them
        List<CloudRecordResult> videos = new ArrayList<>();
        List<Integer> codes = new ArrayList<>();
        assertTrue(cloud.pause());
        try {
            cloud.startHighlightTask(taskId, null, (error, id, list) -> {
                codes.add(error.getCode());
                videos.addAll(list);
            });
            // Polls the pending list until the task shows up; the finally resumes even if this
            // times out, so the service is never left paused.
            await(() -> cloud.fetchCloudPendingHighlightVideos(null, null).contains(taskId));
        } finally {
            assertTrue(cloud.resume());
        }
        await(() -> !codes.isEmpty());
        // Code 0: the task finished after resume and its videos were handed to the callback.
        assertEquals(0, (int) codes.get(0));
        assertEquals("battle-9", videos.get(0).getBattleId());
        // The alias of the finished video drives the fetch and delete steps below.
        String alias = videos.get(0).getAliasId();
        // the finished task is no longer pending in the preferences
        String pending = ProcessTestSupport.app().getSharedPreferences("screenrecord", 0).getString("cloud_record_task_id", "");
        // The stored string is the failure message; an absent key reads as an empty string and
        // passes.
        assertFalse(pending, pending.contains(alias));

        // asked for by alias while paused: the request waits and resume fetches it
        List<String> fetched = new ArrayList<>();
        assertTrue(cloud.pause());
        try {
            cloud.fetchCloudRecordWithAliasIds(Collections.singletonList(alias),
                    (error, id, list) -> fetched.add(error.getCode() + "|" + list.size()));
        } finally {
            assertTrue(cloud.resume());
        }
        await(() -> !fetched.isEmpty());
        // Code 0 with one record for the single alias asked for.
        assertEquals("0|1", fetched.get(0));

        List<JSONObject> status = new ArrayList<>();
        cloud.queryBattleHighlightStatus(Collections.singletonList("battle-9"), (error, map) -> status.add(map));
        await(() -> !status.isEmpty());
        // optInt gives 0 for a missing key, so an absent battle-9 entry fails this check as well.
        assertEquals(1, status.get(0).optInt("battle-9"));

        List<Integer> deleted = new ArrayList<>();
        cloud.deleteCloudRecordWithAliasIds(Collections.singletonList(alias), error -> deleted.add(error.getCode()));
        await(() -> !deleted.isEmpty());
        // Deleting by the same alias answers with code 0.
        assertEquals(0, (int) deleted.get(0));
    }

    @Test
    public void cloudLoginFailureReportsTheInvalidToken() throws Exception {
        // Started with false, the start of the task fails with -122004 and the same code reaches
        // the token-invalid callback.
        ProcessTestSupport.start(false);
        ICloudRecordService cloud = cloud();
        List<Integer> invalid = new ArrayList<>();
        cloud.setTokenInvalidCallback((code, msg) -> invalid.add(code));
        String taskId = cloud.generateHighlightTask(new GMReplayHighLightCloudConfig("battle-1", "{}", "1.0", "{}", null));

        List<Integer> codes = new ArrayList<>();
        cloud.startHighlightTask(taskId, null, (error, id, list) -> codes.add(error.getCode()));
        // Waits for both callbacks, as they may arrive in either order.
        await(() -> !codes.isEmpty() && !invalid.isEmpty());
        assertEquals(-122004, (int) codes.get(0));
        assertEquals(-122004, (int) invalid.get(0));
    }

    @Test
    public void editorMaterialsDownloadAndCache() throws Exception {
        IScreenRecordService service = ProcessTestSupport.start(true);
        List<String> update = new ArrayList<>();
        service.requestNeedUpdate(new INeedUpdateCallback() {
            @Override public void onResult(boolean needUpdate, long size) {
                // Only whether a size was given is recorded, not its value.
                update.add(needUpdate + "|" + (size > 0));
            }

            @Override public void onError(GSDKError error) {
                update.add("error " + error);
            }
        });
        await(() -> !update.isEmpty());
        // Before any download an update is needed and has a positive size.
        assertEquals("true|true", update.get(0));

        List<String> download = new ArrayList<>();
        service.downloadMaterial(new IDownloadMaterialCallback() {
            @Override public void onSuccess() {
                download.add("ok");
            }

            @Override public void onError(GSDKError error) {
                download.add("error " + error);
            }

            @Override public void onProgress(float progress) {
            }
        });
        await(() -> !download.isEmpty());
        assertEquals("ok", download.get(0));
        // Cleared so the second check's answer is the only entry.
        update.clear();
        service.requestNeedUpdate(new INeedUpdateCallback() {
            @Override public void onResult(boolean needUpdate, long size) {
                update.add(String.valueOf(needUpdate));
            }

            @Override public void onError(GSDKError error) {
                update.add("error " + error);
            }
        });
        await(() -> !update.isEmpty());
        // After the download, no update is needed any more.
        assertEquals("false", update.get(0));

        List<Long> sizes = new ArrayList<>();
        service.calculateCacheSize(sizes::add);
        await(() -> !sizes.isEmpty());
        // The downloaded materials make the cache non-empty.
        assertTrue(sizes.get(0) > 0);
        // clearing runs in the background: the size drops to 0 once it is done
        service.clearCache();
        // Each poll clears the list, asks again and idles so the answer lands before the check;
        // await repeats until the reported size is 0.
        await(() -> {
            sizes.clear();
            service.calculateCacheSize(sizes::add);
            ProcessTestSupport.idle();
            return !sizes.isEmpty() && sizes.get(0) == 0L;
        });
    }
}
