/*
 * Checks the preload service end to end against a local HTTP server: each test serves random
 * bytes, preloads their URL through the module's preload service, then checks the callback, the
 * progress, the local file and what clearing the cache leaves behind. The static helpers serve and
 * preload have package access so other tests can use them. preload idles the main looper between
 * short sleeps, so callbacks posted there can run. The native tests write the player settings to
 * shared preferences before initPreloadService runs; the unity test binds the player service in
 * this process instead.
 */
package com.bytedance.ttgame.module.gamevideoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.bytedance.ttgame.core.cache.Proxy__CacheService;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService;
import com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPreloadCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PreloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Looked up again in each setUp, after the local server has started.
     */
    private IPlayerPreloadService service;

    @Before
    public void setUp() throws Exception {
        // Started before any test reads LocalServer.url() or LocalServer.root().
        LocalServer.start();
        service = ModuleManager.INSTANCE.getPublicService(IPlayerPreloadService.class);
    }

    /** Serves size random bytes as files/name and returns them. */
    static byte[] serve(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with size means a given size always gives the same bytes on every run, so a
        // failing comparison can be reproduced.
        new Random(size).nextBytes(data);
        Files.write(new File(LocalServer.root(), name).toPath(), data);
        return data;
    }

    /** The result of one preload, its callback waited for with the main looper running. */
    static String[] preload(IPlayerPreloadService service, Context context, int type, String url) throws Exception {
        // Slot 0 holds "ok" or "failed <code>", slot 1 the local path on success and slot 2 the
        // message on failure; slot 0 is still null if no callback came.
        String[] result = new String[3];
        service.preloadVideo(context, type, url, new IPreloadCallback() {
            @Override public void onPreloadSuccess(String url, String localPath) {
                result[0] = "ok";
                result[1] = localPath;
            }

            @Override public void onPreloadFailed(String url, int code, String msg) {
                result[0] = "failed " + code;
                result[2] = msg;
            }
        });
        // After 10 seconds it returns with slot 0 null, so the caller's equality assertion fails
        // instead of hanging.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (result[0] == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    private void preloadsAndClears(int type, String name) throws Exception {
        byte[] data = serve(name, 300_000);
        String url = LocalServer.url() + "files/" + name;
        service.initPreloadService(app, type);
        // Before any preload, the progress for the URL is exactly 0.
        assertEquals(0f, service.getPreloadProgress(app, type, url), 0f);

        String[] result = preload(service, app, type, url);
        assertEquals("ok", result[0]);
        assertArrayEquals(data, Files.readAllBytes(new File(result[1]).toPath()));
        // After success the progress is exactly 1, and getVideoLocalFile names the same file the
        // callback reported.
        assertEquals(1f, service.getPreloadProgress(app, type, url), 0f);
        assertEquals(new File(result[1]), service.getVideoLocalFile(app, type, url));

        // Clearing removes both the service's record of the URL and the file on disk.
        service.clearPreloadCache(app, type);
        assertNull(service.getVideoLocalFile(app, type, url));
        assertFalse(new File(result[1]).exists());
    }

    @Test
    public void nativePlayerPreloadsInProcessWhenSettingsSaySo() throws Exception {
        // Turns the multiprocess setting off so the native player preloads in this process; commit
        // writes synchronously, so the value is stored before the service is initialised.
        app.getSharedPreferences(Proxy__CacheService.PREFS, Context.MODE_PRIVATE).edit()
                .putString("gsdk_game_video_player", "{\"enable_floating_player_multiprocess\":false}").commit();
        preloadsAndClears(IPlayerPreloadService.PLAYER_TYPE_NATIVE, "native.mp4");
    }

    @Test
    public void unityPlayerPreloadsThroughThePlayerProcess() throws Exception {
        // Makes the unity path's bind reach a PlayerService created in this process, so no second
        // process is needed.
        PlayerHost.bindPlayerServiceInProcess();
        preloadsAndClears(IPlayerPreloadService.PLAYER_TYPE_UNITY, "unity.mp4");
    }

    @Test
    public void missingFileFailsWithTheServersAnswer() throws Exception {
        app.getSharedPreferences(Proxy__CacheService.PREFS, Context.MODE_PRIVATE).edit()
                .putString("gsdk_game_video_player", "{\"enable_floating_player_multiprocess\":false}").commit();
        service.initPreloadService(app, IPlayerPreloadService.PLAYER_TYPE_NATIVE);
        String url = LocalServer.url() + "files/absent.mp4";
        String[] result = preload(service, app, IPlayerPreloadService.PLAYER_TYPE_NATIVE, url);
        // A 404 from the local server arrives as failure code -1 with the status in the message,
        // and no local file is recorded for the URL.
        assertEquals("failed -1", result[0]);
        assertEquals(true, result[2].contains("404"));
        assertNull(service.getVideoLocalFile(app, IPlayerPreloadService.PLAYER_TYPE_NATIVE, url));
    }
}
