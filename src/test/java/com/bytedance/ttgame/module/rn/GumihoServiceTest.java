/*
 * Tests the IGumihoService public API that ModuleManager returns: local resource channels under
 * files/bundles, HTTP requests through the local server, identity getters, common params and
 * URL-scheme opening. setUp seeds the config and user preferences, including app_id, server_id and
 * store_region, which the identity and URL tests read back, then launches an activity. Resource
 * answers reach one listener, gecko, which appends them to answers, so list indices follow call
 * order. Requests report through IRURequestListener, and the test waits until the expected number
 * of entries has arrived.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.rn.api.IGumihoGeckoResListener;
import com.bytedance.ttgame.module.rn.api.IGumihoService;
import com.bytedance.ttgame.module.rn.api.IRURequestListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class GumihoServiceTest {
    private Activity activity;
    private IGumihoService service;
    private final List<String> answers = new ArrayList<>();
    /**
     * Each answer is stored as "code result" in call order; the assertions read them by position.
     */
    private final IGumihoGeckoResListener gecko = (code, channel, result) -> answers.add(code + " " + result);

    @Before
    public void start() throws Exception {
        RnTestSupport.server();
        RnTestSupport.prefs("gsdk_config", "game_id", "g77", "app_id", "5001", "channel_op", "op1", "gecko_access_key", "ak");
        RnTestSupport.prefs("gsdk_user", "access_token", "tok", "unique_id", "u1", "role_id", "r1", "server_id", "s1", "store_region", "SG");
        activity = RnTestSupport.launch();
        service = ModuleManager.INSTANCE.getPublicService(IGumihoService.class);
        // ModuleManager hands out the generated Proxy__GumihoService rather than an implementation
        // class.
        assertTrue(service instanceof Proxy__GumihoService);
    }

    @Test
    public void geckoResourcesLoadVersionExistReleaseAndPath() throws Exception {
        // The directory shop/3 under bundles/ak makes 3 the version of channel shop.
        File res = new File(activity.getFilesDir(), "bundles/ak/shop/3/res/conf.json");
        res.getParentFile().mkdirs();
        Files.write(res.toPath(), "{\"on\":true}".getBytes(StandardCharsets.UTF_8));

        service.loadGeckoResChannel(activity, "shop", "conf.json", gecko);
        // A missing file in an existing channel answers -1 with the exception text as the result.
        service.loadGeckoResChannel(activity, "shop", "none.json", gecko);
        assertEquals("0 {\"on\":true}", answers.get(0));
        assertTrue(answers.get(1).startsWith("-1 java.io.FileNotFoundException"));
        assertEquals("3", service.getGeckoResChannelVersion(activity, "shop"));
        // A channel without a directory has an empty version string rather than null.
        assertEquals("", service.getGeckoResChannelVersion(activity, "other"));
        assertTrue(service.geckoResFileExist(activity, "shop", "conf.json"));
        assertFalse(service.geckoResFileExist(activity, "shop", "none.json"));
        assertEquals(new File(activity.getFilesDir(), "bundles").getAbsolutePath(), service.getGeckoResPath());

        service.releaseGeckoResChannel(activity, "shop", gecko);
        // The second release of the same channel answers -3 because nothing is left to release.
        service.releaseGeckoResChannel(activity, "shop", gecko);
        assertEquals(Arrays.asList("0 release success", "-3 mGeckoResLoaders is null or channel no need to release"),
                answers.subList(2, 4));
        // Called only to show it does not throw after the channels have been released.
        service.releaseGeckoResAllChannels();
    }

    @Test
    public void requestGoesThroughTheServerAndAnswersBodyAndHeaders() throws Exception {
        // The handler echoes the raw query string, so the answer shows how params were encoded for
        // a GET.
        LocalServer.handle("/gumiho/query", exchange -> LocalServer.sendJson(exchange,
                "{\"query\":\"" + exchange.getRequestURI().getQuery() + "\"}"));
        List<String> got = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("id", "9");
        // For GET the params map becomes the query "id=9"; the headers argument is an empty map
        // here.
        service.request(LocalServer.url() + "gumiho/query", "GET", params, new HashMap<>(), 0, new IRURequestListener() {
            @Override public void onSuccess(String body, String headers) { got.add(body); got.add(headers); }
            @Override public void onFail(String message) { got.add("fail " + message); }
            @Override public void onError(String message) { got.add("error " + message); }
        });
        RnTestSupport.waitFor(() -> !got.isEmpty());
        assertEquals("{\"query\":\"id=9\"}", got.get(0));
        // Header names are lowercased before matching, since their case can vary.
        assertTrue(got.get(1).toLowerCase().contains("\"content-type\""));

        // Null headers are accepted; a 404 reaches onFail, with a message starting with the
        // status.
        service.request(LocalServer.url() + "gumiho/missing", "POST", params, null, 1, new IRURequestListener() {
            @Override public void onSuccess(String body, String headers) { got.add(body); }
            @Override public void onFail(String message) { got.add("fail " + message); }
            @Override public void onError(String message) { got.add("error " + message); }
        });
        // The first request added body and headers, so the failure is the third entry.
        RnTestSupport.waitFor(() -> got.size() == 3);
        assertTrue(got.get(2).startsWith("fail 404"));
    }

    @Test
    public void identityAndCommonParams() {
        assertEquals("tok", service.getAccessToken());
        assertEquals("u1", service.getUniqueId());
        assertEquals("g77", service.getGameId());
        // getApplicationId returns the seeded app_id, while getAppId returns a different fixed
        // value.
        assertEquals("5001", service.getApplicationId());
        assertEquals("1782", service.getAppId());
        assertEquals("op1", service.getChannelOp());
        assertEquals("SG", service.getStoreRegionUser());
        // The device id is not seeded, so it is only checked for presence here and compared with
        // the common params below.
        assertNotNull(service.getDeviceId());

        HashMap<String, String> common = service.getCommonParams();
        assertEquals("g77", common.get("game_id"));
        assertEquals("s1", common.get("server_id"));
        assertEquals("r1", common.get("role_id"));
        assertEquals("SG", common.get("store_region_user"));
        assertEquals(service.getDeviceId(), common.get("device_id"));
        // Common params send os in lowercase, while the URL scheme adds it as "Android".
        assertEquals("android", common.get("os"));
    }

    @Test
    public void urlSchemeAddsTheTenParametersToWebPagesAndOpensOtherSchemes() {
        // The URL arrives wrapped in single quotes and still opens as a web page: its app_id=0 is
        // replaced so one app_id of 5001 remains, and from=rn is kept.
        assertEquals(0, service.openGumihoUrlScheme(activity, "'https://h5.example.com/act?from=rn&app_id=0'"));
        Uri page = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("rn", page.getQueryParameter("from"));
        assertEquals(Arrays.asList("5001"), page.getQueryParameters("app_id"));
        // These nine keys plus app_id make the ten parameters added to the page.
        for (String key : new String[]{"game_id", "server_id", "role_id", "device_id", "open_id", "channel_op", "language", "os", "access_token"}) {
            assertTrue(key, page.getQueryParameterNames().contains(key));
        }
        assertEquals("tok", page.getQueryParameter("access_token"));
        assertEquals("Android", page.getQueryParameter("os"));

        assertEquals(0, service.openGumihoUrlScheme(activity, "mygame://store"));
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals("mygame://store", other.getDataString());
        // A non-web scheme is opened with exactly NEW_TASK and SINGLE_TOP and no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, other.getFlags());
        // A null URL answers -1.
        assertEquals(-1, service.openGumihoUrlScheme(activity, null));
    }
}
