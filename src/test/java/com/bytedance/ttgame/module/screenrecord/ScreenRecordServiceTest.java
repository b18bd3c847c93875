/*
 * Robolectric tests that reach the screen record module the way a game does, through
 * ModuleManager's public IScreenRecordService, with the LocalServer HTTP server behind its network
 * calls and a FakeGameRecorder installed on a built activity. Each test starts from setUp, which
 * clears the module's init flag and runs init again, so the module state left by an earlier test's
 * app is rebuilt for this one. Settings reach the module by writing JSON into the gsdk_cache
 * preferences and idling the main looper. Free disk space is steered through ShadowStatFs.
 * Asynchronous answers are gathered in lists by callbacks and polled for by idling the main looper
 * between short sleeps, with a 20 s limit.
 */
package com.bytedance.ttgame.module.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.bravifen.dragonlite.TestMedia;
import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.screenrecord.api.AudioEngineType;
import com.bytedance.ttgame.module.screenrecord.api.IDownloadCallback;
import com.bytedance.ttgame.module.screenrecord.api.IIndieCallback;
import com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler;
import com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo;
import com.bytedance.ttgame.module.screenrecord.api.VideoStatusInfo;
import com.bytedance.ttgame.module.screenrecord.api.IRecordService;
import com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService;
import com.bytedance.ttgame.module.screenrecord.api.IReplayShareService;
import com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService;
import com.bytedance.ttgame.module.screenrecord.api.Quality;
import com.bytedance.ttgame.module.screenrecord.api.RecordConfig;
import com.bytedance.ttgame.module.screenrecord.api.RecordVideoResult;
import com.bytedance.ttgame.module.screenrecord.api.ReplayConfig;
import com.bytedance.ttgame.module.screenrecord.api.ReplayServiceManager;
import com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback;
import com.bytedance.ttgame.module.screenrecord.api.ScreenRecordResult;
import com.bytedance.ttgame.module.screenrecord.api.common.ILibraryLoader;
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager;
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings;
import com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2;
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback;
import com.bytedance.ttgame.module.share.api.utils.ShareKeyManager;
import com.bytedance.ttgame.record.FakeGameRecorder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;
import localserver.ScreenRecordProcessEndpoints;

/** The screen record facade as the game reaches it: ModuleManager's public IScreenRecordService. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordServiceTest {
    /**
     * Blocks of ShadowStatFs.BLOCK_SIZE that make one GiB (1 << 30 bytes); freeSpace counts in
     * these, so GB_BLOCKS / 2 is half a GiB free and 4 * GB_BLOCKS is the 4 GiB total.
     */
    private static final int GB_BLOCKS = (1 << 30) / ShadowStatFs.BLOCK_SIZE;

    /**
     * Gives each test its own folder for generated media files, removed once the test ends.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private IScreenRecordService service;
    private Activity game;
    /**
     * The hook FakeGameRecorder.install puts on game; tests set its videoFile and audioFiles to
     * choose what a recorded round produces.
     */
    private FakeGameRecorder recorder;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        // the module's state outlives an app here: let this app's start run in full
        ReplayManager.INSTANCE.setSInit(false);
        // getPublicService is the path a game takes; init must come before any other call, and it
        // runs in full only because the flag above was reset.
        service = ModuleManager.INSTANCE.getPublicService(IScreenRecordService.class);
        service.init(app);
        // setup() takes the activity through create, start and resume, so it is a live activity
        // for the support checks and the share intents.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        recorder = FakeGameRecorder.install(game);
    }

    @After
    public void tearDown() {
        // Removes the recorder hook so it does not outlive this test's activity.
        FakeGameRecorder.uninstall();
    }

    /** The settings update as the cache service hands it over. */
    private void pushSettings(JSONObject settings) {
        // Writes the whole settings JSON under gsdk_screenrecord, replacing the previous push; the
        // downloader test's finally relies on an empty push turning its flag off again; commit()
        // finishes the write before the looper is idled.
        app.getSharedPreferences("gsdk_cache", 0).edit().putString("gsdk_screenrecord", settings.toString()).commit();
        // Runs what the preference write set off on the main looper, so the settings are in effect
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game recorder on, and at least 1 GB free asked for. */
    private static JSONObject recorderSettings(int byteRec) throws Exception {
        // min_required_size is 1 << 30 = 1073741824 bytes, so half a GiB free fails the space
        // check and 2 GiB passes; is_use_byte_rec is 1 or 0 as passed.
        return new JSONObject().put("is_use_byte_rec", byteRec).put("record_storage_downgrade_config",
                new JSONObject().put("enable", true).put("min_required_size", 1L << 30));
    }

    private void freeSpace(int blocks) throws InterruptedException {
        Thread.sleep(1100); // the recorder reads the free space at most once a second
        // Total is 4 GiB, while free and available are both set to blocks, on the data directory
        // whose space the support check reads.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 * GB_BLOCKS, blocks, blocks);
    }

    @Test
    public void initWiresTheModuleAndSettingsReachIt() throws Exception {
        // setUp's init has left the module started, with a network client and the local server's
        // url as its host.
        assertTrue(ReplayManager.INSTANCE.isInit());
        assertNotNull(ReplayManager.INSTANCE.getSNetClient());
        assertEquals(LocalServer.url(), ReplayManager.INSTANCE.getHost());
        // Before any settings push opt_audio_realtime is unset, so real-time audio is off.
        assertFalse(service.enableAudioRealTime(app));

        // opt_audio_realtime 1 flips enableAudioRealTime; is_use_byte_rec 1 in the same push is
        // what makes isSupportInnerRecord true below.
        pushSettings(new JSONObject().put("opt_audio_realtime", 1).put("is_use_byte_rec", 1));
        assertEquals(1, ScreenRecordSettings.INSTANCE.optAudioRealTime());
        assertTrue(service.enableAudioRealTime(app));
        // ShowMaker got them too: the game recorder backs inner recording
        assertTrue(service.isSupportInnerRecord());
    }

    @Test
    public void supportFollowsTheRecorderAndItsReasons() throws Exception {
        // Game recorder off and only half a GiB free: every support query below answers no.
        pushSettings(recorderSettings(0));
        freeSpace(GB_BLOCKS / 2);
        assertEquals(4, service.isSupportedDetail(game)); // RecordConstants.UNSUPPORTED_REASON_NO_ENOUGH_SPACE
        assertFalse(service.isSupported(game));
        // Inner recording and the audio hook follow is_use_byte_rec, which is 0 in this push, as
        // the flips below show.
        assertFalse(service.isSupportInnerRecord());
        assertFalse(service.isAudioHookEnable(app));

        // Two GiB clears the 1 GiB floor; the sleep inside freeSpace makes the recorder measure
        // again, so the detail drops to 0.
        freeSpace(2 * GB_BLOCKS);
        assertEquals(0, service.isSupportedDetail(game));
        assertTrue(service.isSupported(game));

        // a settings update is seen at once, without another support check
        pushSettings(recorderSettings(1));
        assertTrue(service.isSupportInnerRecord());
        assertTrue(service.isAudioHookEnable(app));
        pushSettings(recorderSettings(0));
        assertFalse(service.isAudioHookEnable(app));
        assertFalse(service.isSupportInnerRecord());
    }

    /**
     * Runs one full round (support check, prepare, start, stop) and returns its id; results
     * collects the onResult answers, which arrive after the stop once the main looper is idled.
     */
    private String recordRound(AudioEngineType audio, List<ScreenRecordResult> results) {
        assertEquals(0, service.isSupportedDetail(game)); // the game asks first; that also sets the recorder up
        List<Boolean> prepared = new ArrayList<>();
        service.prepare(game, new ScreenRecordCallback() {
            @Override
            public void onPrepareResult(boolean success) {
                prepared.add(success);
            }

            @Override
            public void onResult(ScreenRecordResult result) {
                results.add(result);
            }
        });
        // Checked right after prepare with no idling, so onPrepareResult must have been called
        // during prepare, exactly once and with true.
        assertEquals(List.of(true), prepared);
        // The returned round id is the key later lookups of this round's video take.
        String roundId = service.startScreenRecord(new RecordConfig(Quality.LOW, 30, audio, "", 0, 30));
        assertFalse(roundId.isEmpty());
        assertTrue(service.fetchCurrentRecordingTimestamp() >= 0);
        service.stopScreenRecord();
        // Delivers the result posted after the stop, so callers can read results as soon as this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return roundId;
    }

    @Test
    public void recordsARoundThroughTheGameRecorder() throws Exception {
        pushSettings(recorderSettings(1));
        freeSpace(2 * GB_BLOCKS);
        // The recorder hands back a 1 s, 160x96 mp4 as the round's video.
        recorder.videoFile = TestMedia.mp4(tmp.getRoot(), "game.mp4", 1.0, 160, 96, false).getAbsolutePath();
        List<ScreenRecordResult> results = new ArrayList<>();
        String roundId = recordRound(AudioEngineType.DEFAULT, results);
        // Exactly one onResult for the round, with code 0.
        assertEquals(1, results.size());
        assertEquals(results.get(0).getGsdkError().toString(), 0, results.get(0).getGsdkError().getCode());
        // The round's pure video is the recorder's own file path, found through the round id from
        // recordRound.
        assertEquals(recorder.videoFile,
                ModuleManager.INSTANCE.getService(IRecordService.class).getPureRecordVideo(roundId).getVideoPath());
    }

    @Test
    public void sourceVideoMuxesTheRoundsVideoAndAudio() throws Exception {
        pushSettings(recorderSettings(1));
        freeSpace(2 * GB_BLOCKS);
        recorder.videoFile = TestMedia.mp4(tmp.getRoot(), "game.mp4", 1.0, 160, 96, false).getAbsolutePath();
        // The recorder's audio list becomes one 1 s, 44100 Hz, one-channel wav, and REALTIME audio
        // is asked for, so the round has a video and an audio file to mux.
        recorder.audioFiles.clear();
        recorder.audioFiles.add(TestMedia.wav(tmp.getRoot(), "game.wav", 1.0, 44100, 1).getAbsolutePath());
        String roundId = recordRound(AudioEngineType.REALTIME, new ArrayList<>());
        recorder.audioFiles.clear();

        List<RecordVideoResult> answers = new ArrayList<>();
        // An unknown round id is answered at once, before any idling, with -120004 as the only
        // answer.
        service.getRecordSourceVideo("no-such-round", answers::add);
        assertEquals(1, answers.size());
        assertEquals(-120004, answers.get(0).getGsdkError().getCode());

        // The real round's answer comes later from the muxing work; the loop idles the main looper
        // until a second answer arrives or 20 s pass.
        service.getRecordSourceVideo(roundId, answers::add);
        long end = System.currentTimeMillis() + 20000;
        while (answers.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        RecordVideoResult mixed = answers.get(1);
        assertEquals(mixed.getGsdkError().toString(), 0, mixed.getGsdkError().getCode());
        // The muxed result is an mkv named record_video_ followed by digits, and it is not empty.
        assertTrue(new File(mixed.getVideoPath()).getName().matches("record_video_\\d+\\.mkv"));
        assertTrue(new File(mixed.getVideoPath()).length() > 0);
    }

    @Test
    public void sharesTheVideoToTikTok() throws Exception {
        // FileProvider keeps the roots of the first app it served; each test has its own files dir
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        File video = new File(game.getFilesDir(), "clip.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        List<Object> outcomes = new ArrayList<>();
        // Records each outcome in order: 0 for success, the error code for a failure, "cancel" for
        // a cancel.
        TTShareEventCallback callback = new TTShareEventCallback() {
            @Override
            public void onSuccess() {
                outcomes.add(0);
            }

            @Override
            public void onFailed(GSDKError error) {
                outcomes.add(error.getCode());
            }

            @Override
            public void onCancel() {
                outcomes.add("cancel");
            }
        };
        assertTrue(service.shareBehindEnable());
        // First share: no client key is stored yet, and the expected outcome is -412004.
        service.shareVideo(game, video.getPath(), "a1", "s1", 2, "r3", null, callback);
        // Stores client key ck1 in ShareKeyManager.FILE; the second share gets past the key and
        // fails with -410002, since the target app is not installed yet.
        app.getSharedPreferences(ShareKeyManager.FILE, 0).edit().putString("tiktok", "ck1").commit();
        service.shareVideo(game, video.getPath(), "a1", "s1", 2, "r3", null, callback);
        // Installing a package with the target's package name lets the third share, through
        // shareVideoBehind, succeed.
        PackageInfo tiktok = new PackageInfo();
        tiktok.packageName = "com.zhiliaoapp.musically";
        shadowOf(game.getPackageManager()).installPackage(tiktok);
        service.shareVideoBehind(game, video.getPath(), "a1", "s1", 2, "r3", "my round",
                new ArrayList<>(Arrays.asList("game")), true, callback);
        // All three outcomes were recorded with no idling in between, so each share call answers
        // synchronously.
        assertEquals(Arrays.asList(-412004, -410002, 0), outcomes);
        // The first started activity is the share intent, so the two failed shares started none.
        Intent shared = shadowOf(game).getNextStartedActivity();
        assertEquals("com.zhiliaoapp.musically", shared.getPackage());
        // The intent carries the hashtags list as passed, anchor source type game, and an extra
        // JSON whose aid is the a1 passed as the first id.
        assertEquals(Arrays.asList("game"), shared.getStringArrayListExtra("hashtags"));
        assertEquals("game", shared.getStringExtra("anchor_source_type"));
        assertEquals("a1", new JSONObject(shared.getStringExtra("extra")).getString("aid"));
    }

    /** The server has made a video for this alias id (from an uploaded fragment). */
    private static void serverMade(String alias, byte[] video) throws Exception {
        // The file is named frag_<alias>.mp4 in the server root and the same name is sent as the
        // fragment's vid, tying the alias to it; deleting the file afterwards leaves a listed
        // video that is no longer served.
        String key = "frag_" + alias + ".mp4";
        java.nio.file.Files.write(new File(LocalServer.root(), key).toPath(), video);
        java.net.HttpURLConnection post = (java.net.HttpURLConnection)
                new java.net.URL(LocalServer.url() + "gsdk/video_record/fragments").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The fragment list is JSON, URL-encoded into the form body next to alias_id.
        String form = "alias_id=" + alias + "&fragments=" + java.net.URLEncoder.encode(
                "[{\"vid\":\"" + key + "\",\"name\":\"round\"}]", "UTF-8");
        post.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // getResponseCode sends the request; 200 means the server took the fragment list.
        assertEquals(200, post.getResponseCode());
        post.disconnect();
    }

    /** The facade's handler for the video of this alias id, saved as dir/alias.mp4. */
    private IVideoDownloadHandler handler(String alias, File dir) {
        // Each handler saves into dir under alias.mp4, the file the tests check for once the
        // download ends.
        return service.obtainDownloadHandler(app, new VideoFileInfo(alias, 0, dir.getAbsolutePath(), alias + ".mp4"));
    }

    private List<VideoStatusInfo> download(String alias, File dir, List<String> events) throws Exception {
        return download(handler(alias, dir), events);
    }

    /**
     * Subscribes before start so no event is missed, then polls for up to 20 s until a success,
     * failure or delete lands in done; progress goes only to events. On timeout the list comes
     * back empty and the callers' get(0) fails the test.
     */
    private static List<VideoStatusInfo> download(IVideoDownloadHandler handler, List<String> events) throws Exception {
        List<VideoStatusInfo> done = new ArrayList<>();
        handler.subscribe(new IDownloadCallback() {
            @Override
            public void onSuccess(VideoStatusInfo info) {
                events.add("success");
                done.add(info);
            }

            @Override
            public void onFailed(VideoStatusInfo info) {
                events.add("failed");
                done.add(info);
            }

            @Override
            public void onProgress(VideoStatusInfo info) {
                events.add("progress");
            }

            @Override
            public void onDeleted(VideoStatusInfo info) {
                events.add("deleted");
                done.add(info);
            }
        });
        handler.start();
        long end = System.currentTimeMillis() + 20000;
        while (done.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done;
    }

    @Test
    public void downloadsTheVideoTheServerMadeForAnAlias() throws Exception {
        // The served video is a generated 1 s mp4, kept in memory so the download can be compared
        // byte for byte.
        byte[] video = java.nio.file.Files.readAllBytes(TestMedia.mp4(tmp.getRoot(), "made.mp4", 1.0, 160, 96, false).toPath());
        serverMade("alias7", video);
        File dir = tmp.newFolder("downloads");
        List<String> events = new ArrayList<>();
        VideoStatusInfo done = download("alias7", dir, events).get(0);
        assertEquals(events.toString(), "success", events.get(events.size() - 1));
        // Status 2 is what a finished download reports, and 3 a failed one, as the later cases
        // show.
        assertEquals(2, done.getStatus());
        assertEquals(video.length, done.getTotalSize());
        assertTrue(java.util.Arrays.equals(video, java.nio.file.Files.readAllBytes(new File(dir, "alias7.mp4").toPath())));

        // an alias the server has made nothing for fails with the code's error
        events.clear();
        // Nothing was posted for alias-none, so only failed is reported and no partial file is
        // left.
        VideoStatusInfo failed = download("alias-none", dir, events).get(0);
        assertEquals(List.of("failed"), events);
        assertEquals(3, failed.getStatus());
        assertFalse(failed.getGsdkError().isSuccess());
        assertFalse(new File(dir, "alias-none.mp4").exists());

        // a video the server lists but no longer serves: its 404 reaches the caller as such
        serverMade("alias-gone", video);
        // Deleting the served file after posting keeps the alias listed while the file now answers
        // 404.
        assertTrue(new File(LocalServer.root(), "frag_alias-gone.mp4").delete());
        events.clear();
        VideoStatusInfo gone = download("alias-gone", dir, events).get(0);
        assertEquals(List.of("failed"), events);
        assertEquals(gone.getGsdkError().toString(), -374404, gone.getGsdkError().getCode()); // ERROR_HTTP_404
        assertFalse(new File(dir, "alias-gone.mp4").exists());

        // a server that has made nothing and says so with an empty list: the caller is told
        ScreenRecordProcessEndpoints.NONE_IS_EMPTY.set(true);
        try {
            events.clear();
            assertEquals(3, download("alias-empty", dir, events).get(0).getStatus());
            assertEquals(List.of("failed"), events);
        } finally {
            // Reset in finally because the flag is static and would change later tests.
            ScreenRecordProcessEndpoints.NONE_IS_EMPTY.set(false);
        }

        // a second start while the url is looked up: one lookup, one download
        serverMade("alias-twice", video);
        // HITS counts requests per endpoint; the status count before this case is the baseline.
        int lookups = ScreenRecordProcessEndpoints.HITS.get("status").get();
        IVideoDownloadHandler twice = handler("alias-twice", dir);
        // Started here and again inside download, while the first lookup may still be out.
        twice.start();
        events.clear();
        assertEquals(2, download(twice, events).get(0).getStatus());
        // The pause and idle give a second lookup time to land, so exactly one more status hit
        // shows the second start was absorbed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(lookups + 1, ScreenRecordProcessEndpoints.HITS.get("status").get());
        assertEquals(1, events.stream().filter("success"::equals).count());

        // deleted while the url is looked up: nothing is downloaded
        serverMade("alias-deleted", video);
        IVideoDownloadHandler deleted = handler("alias-deleted", dir);
        // delete() right after start, while the lookup is still out; about one second of idling
        // follows before the file is checked.
        deleted.start();
        deleted.delete();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(new File(dir, "alias-deleted.mp4").exists());
    }

    @Test
    public void downloadsThroughTheDownloadModuleWhenTheSettingsSaySo() throws Exception {
        // The replay download service is a separate public service that use_gsdk_downloader in the
        // settings turns on.
        IReplayDownloadService downloads = ModuleManager.INSTANCE.getPublicService(IReplayDownloadService.class);
        File dir = tmp.newFolder("downloads");
        String url = LocalServer.url() + "files/served.mp4";
        assertFalse(downloads.isSupportDownload());
        // Before that push it refuses: no download support and a null handler.
        assertNull(downloads.obtainHandler(app, url, "", new VideoFileInfo("a0", 0, dir.getPath(), "a0.mp4"), false));
        pushSettings(new JSONObject().put("use_gsdk_downloader", true));
        try {
            assertTrue(downloads.isSupportDownload());
            // A 2 s, 320x240 mp4 is written to the server root, where files/served.mp4 reaches it.
            byte[] video = java.nio.file.Files.readAllBytes(TestMedia.mp4(tmp.getRoot(), "served.mp4", 2.0, 320, 240, false).toPath());
            java.nio.file.Files.write(new File(LocalServer.root(), "served.mp4").toPath(), video);
            IVideoDownloadHandler handler = downloads.obtainHandler(app, url, "cover.jpg",
                    new VideoFileInfo("a1", 0, dir.getPath(), "a1.mp4"), false);
            assertNull(handler.queryDownloadInfo()); // nothing until started
            List<String> events = new ArrayList<>();
            VideoStatusInfo done = download(handler, events).get(0);
            // Progress events come before the final success.
            assertTrue(events.toString(), events.contains("progress"));
            assertEquals(events.toString(), "success", events.get(events.size() - 1));
            assertEquals(2, done.getStatus());
            // The final info echoes the inputs (alias a1, cover url, video url, dir/a1.mp4 as
            // path) with progress 1 and downloaded size equal to total size.
            assertEquals("a1", done.getAliasId());
            assertEquals("cover.jpg", done.getCoverUrl());
            assertEquals(url, done.getVideoUrl());
            assertEquals(new File(dir, "a1.mp4").getPath(), done.getVideoFilePath());
            assertTrue(done.getGsdkError().isSuccess());
            assertEquals(1f, done.getProgress(), 0f);
            assertEquals(video.length, done.getTotalSize());
            assertEquals(video.length, done.getDownloadedSize());
            assertTrue(Arrays.equals(video, java.nio.file.Files.readAllBytes(new File(dir, "a1.mp4").toPath())));
            // Once finished, queryDownloadInfo returns the final state instead of null.
            assertEquals(2, handler.queryDownloadInfo().getStatus());

            // the facade's download of a made video goes through it too, with the 404's code
            serverMade("alias8", video);
            events.clear();
            assertEquals(2, download("alias8", dir, events).get(0).getStatus());
            assertTrue(Arrays.equals(video, java.nio.file.Files.readAllBytes(new File(dir, "alias8.mp4").toPath())));
            serverMade("alias-lost", video);
            assertTrue(new File(LocalServer.root(), "frag_alias-lost.mp4").delete());
            events.clear();
            VideoStatusInfo lost = download("alias-lost", dir, events).get(0);
            assertEquals(List.of("failed"), events);
            assertEquals(3, lost.getStatus());
            assertEquals(lost.getGsdkError().toString(), -374404, lost.getGsdkError().getCode());
        } finally {
            // The empty push turns use_gsdk_downloader off again, since the module's settings
            // outlive this test's app.
            pushSettings(new JSONObject());
        }
    }

    /** A game's native library loader, named through setLibLoaderClassName. */
    public static class GameLoader implements ILibraryLoader {
        /**
         * Static because the module makes the loader from its class name, so the test can only see
         * what was loaded through the class.
         */
        static final List<String> loaded = new ArrayList<>();

        @Override
        public boolean loadLibrary(String libName) {
            // Records the name and reports success without loading anything.
            loaded.add(libName);
            return true;
        }
    }

    @Test
    public void showMakerLoadsLibrariesThroughTheGamesLoader() {
        GameLoader.loaded.clear();
        // getName gives the binary name of this public static nested class, which has a public
        // no-argument constructor, so it can be made from that name.
        service.setLibLoaderClassName(GameLoader.class.getName());
        // A fresh ShowMakerLibLoader passes each library name on to the named class.
        ShowMakerLibLoader loader = new ShowMakerLibLoader();
        assertTrue(loader.loadLibrary("ffmpeg-cmd"));
        assertTrue(loader.loadLibrary("ulien")); // every library, not only the first
        assertEquals(List.of("ffmpeg-cmd", "ulien"), GameLoader.loaded);
    }

    @Test
    public void indieStartGivesTheSameServices() {
        // Collects the start outcome: the result on success, "code message" on failure.
        List<String> started = new ArrayList<>();
        IIndieCallback<String> startCallback = new IIndieCallback<String>() {
            @Override
            public void onSuccess(String result) {
                started.add(result);
            }

            @Override
            public void onFailed(int code, String errorMessage) {
                started.add(code + " " + errorMessage);
            }
        };
        // after the GSDK's start the facade answers at once, and its services are the started ones
        ReplayServiceManager.init(new ReplayConfig(app, "1781", 10, "d1", "u1", 2, "r3"), startCallback);
        // The answer came without idling, with the SDK version as the result.
        assertEquals(List.of(ReplayManager.REPLAY_SDK_VERSION), started);
        List<Integer> shared = new ArrayList<>();
        ReplayServiceManager.getService(IReplayShareService.class).shareVideoBehind(game, "no-such.mp4", "a1", "s1", 2,
                "r3", "my round", null, false, new TTShareEventCallback() {
                    @Override
                    public void onSuccess() {
                        shared.add(0);
                    }

                    @Override
                    public void onFailed(GSDKError error) {
                        shared.add(error.getCode());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        assertEquals(List.of(-120006), shared); // video not found, not "share behind is not enabled"

        started.clear();
        // Clearing the init flag makes the next init a full indie start, whose answer only comes
        // after the main looper is idled.
        ReplayManager.INSTANCE.setSInit(false);
        ReplayServiceManager.init(new ReplayConfig(app, "1781", 10, "d1", "u1", 2, "r3"), startCallback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(ReplayManager.REPLAY_SDK_VERSION), started);
        // That start set the indie auth type, and updateAccessToken keeps the token for later
        // calls.
        assertEquals(ReplayManager.AUTH_TYPE_INDIE, ReplayManager.INSTANCE.getAuthType());
        ReplayServiceManager.updateAccessToken("t1");
        assertEquals("t1", ReplayManager.INSTANCE.getIndieAccessToken());
        // Services from ReplayServiceManager are the module's own: the record service is
        // RecordServiceV2 and the share service has the same class as ModuleManager's.
        assertTrue(ReplayServiceManager.getService(IRecordService.class) instanceof RecordServiceV2);
        assertSame(ModuleManager.INSTANCE.getService(IReplayShareService.class).getClass(),
                ReplayServiceManager.getService(IReplayShareService.class).getClass());
    }
}
