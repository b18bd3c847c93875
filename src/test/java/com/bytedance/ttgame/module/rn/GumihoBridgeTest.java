/*
 * Calls GumihoBridge's static sync and async entry points, each selected by an integer method
 * type. Before each test, shared preferences are seeded for config, user and a key-value store,
 * and an activity is launched through RnTestSupport. Sync answers are strings: they are parsed as
 * JSON where the answer is an object and compared as plain text where it is a path, version or
 * key. Async answers come through a callback keyed by task id, and the test waits for that id. The
 * local server supplies the endpoint for the HTTP request type.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.ttgame.module.rn.bridge.GumihoBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class GumihoBridgeTest {
    private Activity activity;
    /**
     * putIfAbsent keeps the first answer for each task id; async waits for the id to appear before
     * reading it.
     */
    private final Map<String, JSONObject> results = new HashMap<>();

    @Before
    public void start() throws Exception {
        RnTestSupport.server();
        // The preference file name comes first, then key and value pairs; the assertions below
        // read game_id, channel_op and access_token back from them.
        RnTestSupport.prefs("gsdk_config", "game_id", "g77", "channel_op", "op1", "gecko_access_key", "ak");
        RnTestSupport.prefs("gsdk_user", "access_token", "tok", "unique_id", "u1", "role_id", "r1");
        RnTestSupport.prefs("rn_kv_config", "theme", "dark");
        activity = RnTestSupport.launch();
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    private static JSONObject sync(int type, String params) throws Exception {
        // The task id is "t" plus the type; only the JSON answer is kept.
        return new JSONObject(GumihoBridge.GumihoAndroid_BridgeSyncFunction(type, params, "t" + type));
    }

    private JSONObject async(int type, String params) throws Exception {
        // Each type is called once per test, so "a" plus the type keeps the task ids apart in
        // results.
        String task = "a" + type;
        GumihoBridge.GumihoAndroid_BridgeAsyncFunction(type, params, task,
                (code, taskId, c, e, json) -> results.putIfAbsent(taskId, parse(json)));
        RnTestSupport.waitFor(() -> results.containsKey(task));
        return results.get(task);
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            // An answer that is not JSON fails the test, with the raw text as the message.
            throw new AssertionError(json);
        }
    }

    @Test
    public void syncCallsAnswerPathsConfigParamsLogsAndSchemes() throws Exception {
        // the first call after launch: the start has the lifecycle service following the activity
        assertEquals(0, sync(11, "{\"url\":\"mygame://open\"}").getInt("code"));
        // The URL from type 11 is opened as the next activity the launched activity started.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("mygame://open", opened.getDataString());
        File bundles = new File(activity.getFilesDir(), "bundles");
        // Type 0 returns the bundles directory under the app's files directory as a bare path
        // string.
        assertEquals(bundles.getAbsolutePath(), GumihoBridge.GumihoAndroid_BridgeSyncFunction(0, "", "t0"));
        // A file under bundles/ak/market/12/res makes type 10 answer "12" for channel market and
        // type 9 answer that res directory; "ak" is the seeded gecko_access_key, which type 8
        // returns.
        File res = new File(bundles, "ak/market/12/res/index.js");
        res.getParentFile().mkdirs();
        Files.write(res.toPath(), "js".getBytes(StandardCharsets.UTF_8));
        assertEquals("12", GumihoBridge.GumihoAndroid_BridgeSyncFunction(10, "{\"channel\":\"market\"}", "t10"));
        assertEquals(new File(bundles, "ak/market/12/res").getAbsolutePath(),
                GumihoBridge.GumihoAndroid_BridgeSyncFunction(9, "{\"channel\":\"market\"}", "t9"));
        assertEquals("ak", GumihoBridge.GumihoAndroid_BridgeSyncFunction(8, "", "t8"));

        assertEquals("dark", sync(1, "").getString("theme"));
        JSONObject common = sync(2, "");
        assertEquals("g77", common.getString("game_id"));
        assertEquals("tok", common.getString("access_token"));
        assertEquals("1782", common.getString("sdk_app_id"));
        assertEquals("op1", common.getString("channel_op"));
        assertEquals("u1", common.getString("sdk_open_id"));
        // Type 3 nests the token under data, whereas type 2 puts it at the top level.
        assertEquals("tok", sync(3, "").getJSONObject("data").getString("access_token"));

        assertEquals(0, sync(4, "{\"eventName\":\"rn_open\",\"params\":{\"k\":1}}").getInt("code"));
        // Type 4 logs the event name followed by its params; type 5 logs the name with labelled
        // category and metric.
        assertTrue(logged("rn_open {\"k\":1}"));
        sync(5, "{\"eventName\":\"rn_perf\",\"category\":{},\"metric\":{\"ms\":3},\"extra\":{}}");
        assertTrue(logged("rn_perf category={} metric={\"ms\":3}"));
    }

    @Test
    public void asyncCallsAnswerOnTheCallback() throws Exception {
        // The handler echoes the request body back, wrapped under "got".
        LocalServer.handle("/gumiho/echo", exchange -> LocalServer.sendJson(exchange,
                "{\"got\":" + new String(LocalServer.readBody(exchange), StandardCharsets.UTF_8) + "}"));
        // A POST whose params are a JSON string with isJson "1"; the answer's data is itself a
        // JSON string, which is parsed again to reach got.a.
        JSONObject response = async(4, new JSONObject().put("url", LocalServer.url() + "gumiho/echo").put("type", "POST")
                .put("params", "{\"a\":\"1\"}").put("headers", "{}").put("isJson", "1").toString());
        assertEquals(0, response.getInt("code"));
        assertEquals("1", new JSONObject(response.getString("data")).getJSONObject("got").getString("a"));

        JSONObject location = async(10, "{}");
        assertEquals("LO", location.getJSONObject("data").getString("countryCode"));

        assertEquals(0, async(11, "{\"url\":\"https://example.com/page\"}").getInt("code"));
        // Type 11 also works asynchronously and starts an activity for the given URL.
        assertEquals("https://example.com/page", shadowOf(activity).getNextStartedActivity().getDataString());

        JSONObject page = async(23, "{\"url\":\"https://market/home\",\"inGameId\":\"\"}");
        // Type 23 answers type 1 and a non-empty windowId, and the engine exists by then.
        assertEquals(1, page.getInt("type"));
        assertTrue(RnTestSupport.engine() != null && !page.getString("windowId").isEmpty());

        // A type with no handler answers code -1 instead of throwing.
        assertEquals(-1, async(42, "{}").getInt("code"));
    }
}
