/*
 * Runs the core ShowMaker service end to end against an in-process HTTP server. setUp starts
 * LocalServer and points both the injected TTNet client and the GSDK host at its URL, so settings
 * fetches, downloads, the device-register form post and app-log calls all reach local files or
 * handlers. Tests put the files they need under the server root through serve, which records them
 * so tearDown can delete them. MakerGlobals, MakerSettingsManager and MakerInjectContainer are
 * static and shared across tests, so each test first sets up what it reads, for example by calling
 * initByGSDK before a download or app-log call.
 */
package com.bytedance.game.showmaker;

import static com.bytedance.game.showmaker.ShowMakerTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.bytedance.game.showmaker.api.core.MakerInjectContainer;
import com.bytedance.game.showmaker.api.core.lib.IMakerAppLog;
import com.bytedance.game.showmaker.api.core.model.IIndieCallback;
import com.bytedance.game.showmaker.api.core.model.IMakerDownloadCallback;
import com.bytedance.game.showmaker.api.core.model.IMakerDownloadTask;
import com.bytedance.game.showmaker.api.core.model.MakerConfig;
import com.bytedance.game.showmaker.api.core.model.MakerDownloadInfo;
import com.bytedance.game.showmaker.api.core.model.MakerDownloadParam;
import com.bytedance.game.showmaker.api.core.model.MakerDownloadStatus;
import com.bytedance.game.showmaker.api.core.model.MakerError;
import com.bytedance.game.showmaker.impl.core.applog.DeviceRegisterBootstrap;
import com.bytedance.game.showmaker.impl.core.ttnet.IMakerTTNetApi;
import com.bytedance.game.showmaker.impl.core.ttnet.MakerNetTTNetImpl;
import com.bytedance.game.showmaker.lib.common.MakerSettingsManager;
import com.bytedance.game.showmaker.lib.common.SettingsUpdateListener;
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals;
import com.bytedance.game.showmaker.lib.common.url.MakerUrlManager;
import com.bytedance.game.showmaker.lib.common.util.Md5Utils;
import com.bytedance.retrofit2.Retrofit;
import com.ss.android.common.applog.AppLog;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** The core service as the host starts it: settings, downloads and app log over the local server. */
@RunWith(RobolectricTestRunner.class)
public class MakerCoreTest {
    /**
     * Files written under the server root during one test; tearDown deletes each one so a later
     * test cannot fetch a file it did not serve.
     */
    private final List<File> served = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // LocalServer.start returns the base URL, which becomes both the Retrofit base and the
        // GSDK host, so requests built from either one reach the same local server.
        String url = LocalServer.start();
        MakerNetTTNetImpl net = new MakerNetTTNetImpl();
        net.setRetrofit(new Retrofit(url).create(IMakerTTNetApi.class));
        // Registered in the shared container, so code that asks it for the maker net gets this
        // Retrofit-backed client for the rest of the test.
        MakerInjectContainer.setMakerNet(net);
        MakerUrlManager.setGSDKHost(url);
    }

    @After
    public void tearDown() {
        served.forEach(File::delete);
    }

    private File serve(String name, byte[] data) throws Exception {
        // A file under LocalServer.root() is fetched through the server's files/ path, as the
        // download test does with files/clip.bin; Files.write overwrites an existing file of the
        // same name.
        File file = new File(LocalServer.root(), name);
        Files.write(file.toPath(), data);
        served.add(file);
        return file;
    }

    @Test
    public void initByGSDKConfiguresGlobalsAndAppliesServerSettings() throws Exception {
        // autoReport is set to true just below, so the later assertFalse shows that applying this
        // served payload turned it off, while remote_ffmpeg_timeout_s is expected to come back as
        // 30.
        serve("settings_v3.json", "{\"use_gpm_domain\":false,\"remote_ffmpeg_timeout_s\":30}".getBytes());
        MakerGlobals.INSTANCE.setAutoReport(true);
        // Copy-on-write list because the listener may be called on another thread while idleUntil
        // polls the list from this one.
        List<Boolean> updates = new java.util.concurrent.CopyOnWriteArrayList<>();
        SettingsUpdateListener listener = updates::add;
        MakerSettingsManager.registerSettingsUpdatedListener(listener);
        // true makes initByGSDK request settings; it is the only test here that passes true.
        MakerConfig config = ShowMakerTestSupport.initByGSDK(true);

        assertTrue(MakerGlobals.INSTANCE.isConfigured());
        assertSame(config, MakerGlobals.INSTANCE.getMakerConfig());
        // Waits, for at most idleUntil's 20 s, until an update reported as true arrives; only then
        // is the listener removed, so later tests do not add to this list.
        idleUntil(() -> updates.contains(true));
        MakerSettingsManager.unregisterSettingsUpdatedListener(listener);
        assertEquals(30, MakerSettingsManager.getSettings().optLong("remote_ffmpeg_timeout_s"));
        assertFalse(MakerGlobals.INSTANCE.getAutoReport());

        // stored: a later start reads the same settings back before any request
        MakerSettingsManager.onSettingsUpdated(new JSONObject());
        // The stored copy is replaced with an empty object and then reloaded from
        // SharedPreferences, which shows that the load returns the last update rather than the
        // served payload.
        MakerSettingsManager.loadSettingsFromSp();
        assertEquals(new JSONObject().toString(), MakerSettingsManager.getSettings().toString());
    }

    @Test
    public void downloadReportsProgressAndResultAndCancelAndBadUrlFail() throws Exception {
        // false skips the settings request, since this test needs only the download client.
        ShowMakerTestSupport.initByGSDK(false);
        // 300 000 random bytes are enough for several progress callbacks, and at least 5 are
        // asserted below; seed 7 keeps the content the same on every run for the byte-by-byte
        // comparison.
        byte[] data = new byte[300_000];
        new Random(7).nextBytes(data);
        serve("clip.bin", data);
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/clip.bin");

        List<Float> progress = new ArrayList<>();
        // One-element arrays let the anonymous callback store values that the test body then reads
        // back.
        MakerDownloadInfo[] result = new MakerDownloadInfo[1];
        MakerError[] error = new MakerError[1];
        Runnable[] start = new Runnable[1];
        IMakerDownloadCallback callback = new IMakerDownloadCallback() {
            @Override public void onProgress(float p) {
                progress.add(p);
            }

            @Override public void onResult(MakerError e, MakerDownloadInfo info) {
                error[0] = e;
                result[0] = info;
            }
        };
        // One callback serves all three tasks, so result[0] is reset before each start and
        // idleUntil waits for that task's own result.
        IMakerDownloadTask task = MakerInjectContainer.getMakerDownload()
                .download(new MakerDownloadParam(LocalServer.url() + "files/clip.bin", target.getPath()));
        task.subscribe(callback);
        task.start();
        idleUntil(() -> result[0] != null);
        assertTrue(error[0].isSuccess());
        assertEquals(MakerDownloadStatus.DOWNLOAD_SUCCESS, result[0].status);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // The first progress value is exactly 0 and the last is exactly 1.
        assertEquals(0f, progress.get(0), 0f);
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        assertTrue(progress.size() >= 5);

        File other = new File(target.getParentFile(), "other.bin");
        IMakerDownloadTask cancelled = MakerInjectContainer.getMakerDownload()
                .download(new MakerDownloadParam(LocalServer.url() + "files/clip.bin", other.getPath()));
        cancelled.subscribe(callback);
        // Deleted before start: the task still reports through onResult, with DOWNLOAD_DELETE and
        // code 10008, and no file is left at other.bin.
        cancelled.delete();
        result[0] = null;
        cancelled.start();
        idleUntil(() -> result[0] != null);
        assertEquals(10008, error[0].code);
        assertEquals(MakerDownloadStatus.DOWNLOAD_DELETE, result[0].status);
        assertFalse(other.exists());

        IMakerDownloadTask missing = MakerInjectContainer.getMakerDownload()
                .download(new MakerDownloadParam(LocalServer.url() + "files/none.bin", other.getPath()));
        missing.subscribe(callback);
        result[0] = null;
        missing.start();
        idleUntil(() -> result[0] != null);
        assertEquals(10004, error[0].code);
        assertEquals(MakerDownloadStatus.DOWNLOAD_FAILED, result[0].status);
        // target is outside the server root and not in served, so this test removes it itself.
        target.delete();
    }

    @Test
    public void deviceRegisterFormPostSendsPairsAsFormAndHeadersAsHeaders() throws Exception {
        // Request body, X-Test header and raw query, exactly as the handler saw them.
        String[] seen = new String[3];
        LocalServer.handle("/echo/", exchange -> {
            seen[0] = new String(LocalServer.readBody(exchange), StandardCharsets.UTF_8);
            seen[1] = exchange.getRequestHeaders().getFirst("X-Test");
            seen[2] = exchange.getRequestURI().getRawQuery();
            LocalServer.sendJson(exchange, "{\"ok\":true}");
        });
        // With these arguments the pair arrives as the form body "a=1", the map entry arrives as
        // the X-Test header, and the URL gets no query string.
        String body = new DeviceRegisterBootstrap.NetworkRequestAdapter().post(LocalServer.url() + "echo/",
                Collections.singletonList(new Pair<>("a", "1")), Collections.singletonMap("X-Test", "h"), null);
        assertEquals("{\"ok\":true}", body);
        assertEquals("a=1", seen[0]);
        assertEquals("h", seen[1]);
        assertEquals(null, seen[2]);
    }

    @Test
    public void appLogResolvesDeviceIdAndSendsPrefixedEvents() throws Exception {
        MakerConfig config = ShowMakerTestSupport.initByGSDK(false);
        IMakerAppLog appLog = MakerInjectContainer.getMakerAppLog();
        assertNotNull(appLog);
        String[] did = new String[1];
        appLog.init(new IIndieCallback<String>() {
            @Override public void onSuccess(String result) {
                did[0] = result;
            }

            @Override public void onFailed(int code, String errorMessage) {
                did[0] = "failed " + code;
            }
        });
        // no platform id under Robolectric: the code falls back after its 30 s wait
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The expected fallback id is the MD5 of appId, serverId and roleId joined with "+".
        assertEquals(Md5Utils.md5(config.getAppId() + "+" + config.getServerId() + "+" + config.getRoleId()), did[0]);

        // With true, the event goes to AppLog under its name prefixed with mgame_, and the last
        // entry of AppLog.getEvents reads "v3 <name> <params>".
        appLog.sendLogV3(true, "record_start", new JSONObject().put("round", 1));
        List<String> events = AppLog.getEvents();
        assertEquals("v3 mgame_record_start {\"round\":1}", events.get(events.size() - 1));
    }
}
