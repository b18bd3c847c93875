/*
 * Calls the video player module through GBridgeManager by method name with JSON parameters, as the
 * game engine would. It first starts a local HTTP server and binds the player service in process.
 * A preload answers through a callback, so the preload helper pumps the main looper until the
 * result arrives; the other calls return their answer directly.
 */
package com.bytedance.ttgame.module.gamevideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.ttgame.framework.gbridge.GBridgeManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class GameVideoPlayerBridgeTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        PlayerHost.bindPlayerServiceInProcess();
    }

    private static String call(String method, String params) throws Exception {
        // Every bridge method name carries the gameVideoPlayer prefix.
        return GBridgeManager.call(Task.BRIDGE_MODULE, "gameVideoPlayer" + method, params, null);
    }

    private static JSONObject preload(String url) throws Exception {
        String[] result = new String[1];
        GBridgeManager.call(Task.BRIDGE_MODULE, "gameVideoPlayerPreloadVideo",
                new JSONObject().put("playerType", 2).put("url", url).toString(), r -> result[0] = r);
        // Real sleeps between looper idles give the download time, up to 10 s in all.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (result[0] == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return new JSONObject(result[0]);
    }

    @Test
    public void unityCallsReachTheModuleRegisteredAtBoot() throws Exception {
        assertEquals("2", call("GetAndroidPlayerVersion", "{\"graphicsApi\":\"OpenGLES3\"}"));
        // The answer depends on the graphicsApi passed: OpenGLES3 gives 2, Direct3D11 gives 1.
        assertEquals("1", call("GetAndroidPlayerVersion", "{\"graphicsApi\":\"Direct3D11\"}"));
        assertEquals("true", call("IsAndroidUnityPlayerMultiprocessEnable", null));

        PreloadTest.serve("bridge.mp4", 100_000);
        String url = LocalServer.url() + "files/bridge.mp4";
        assertNull(call("InitPreloadService", "{\"playerType\":2}"));
        JSONObject done = preload(url);
        assertEquals(0, done.getInt("code"));
        assertEquals(url, done.getString("url"));
        String params = new JSONObject().put("playerType", 2).put("url", url).toString();
        assertEquals(done.getString("localPath"), call("GetVideoLocalFile", params));
        // A finished preload reports progress 1.0 and the same local path the callback gave.
        assertEquals("1.0", call("GetPreloadProgress", params));

        assertNull(call("ClearPreloadCache", "{\"playerType\":2}"));
        assertNull(call("GetVideoLocalFile", params));
        // After clearing the cache the URL has no local file, and its progress falls back to 0.0.
        assertEquals("0.0", call("GetPreloadProgress", params));

        JSONObject failed = preload(LocalServer.url() + "files/none.mp4");
        assertEquals(-1, failed.getInt("code"));
        assertEquals(true, failed.getString("errorMsg").contains("404"));
        // A URL the server answers with 404 fails with code -1 and leaves no local file behind.
        assertNull(call("GetVideoLocalFile", new JSONObject().put("playerType", 2).put("url", failed.getString("url")).toString()));
    }
}
