/*
 * Drives the share module's shareVideo through the script engine proxy, the same way script code
 * would call it, and checks either the answer or the launched share intent. The setup starts the
 * local HTTP server and seeds a share key in preferences. It then builds the main activity,
 * initialises the share module and fetches the engine. All answers, success or failure, go into
 * one list in arrival order, so each assertion reads the answer of one call by its index. A share
 * that succeeds is checked through the intent it starts, and its answer arrives only when the
 * entry activity is created.
 */
package com.bytedance.ttgame.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.rn.Proxy__RNEngineService;
import com.bytedance.ttgame.module.rn.api.IRNEngineService;
import com.bytedance.ttgame.module.share.api.utils.ShareKeyManager;
import com.bytedance.ttgame.sdk.module.bridge.IResultCallback;
import com.bravifen.dragonlite.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class TiktokShareTest {
    private Activity activity;
    private Proxy__RNEngineService engine;
    /**
     * Answers in arrival order: index 0 is the first call, index 1 the second, and index 2 the
     * result delivered through the entry activity.
     */
    private final List<HashMap> answers = new ArrayList<>();
    /**
     * Both outcomes land in the same list, so an index stays tied to a call whether that call
     * failed or succeeded.
     */
    private final IResultCallback callback = new IResultCallback() {
        @Override public void onSuccess(Object result) { answers.add((HashMap) result); }
        @Override public void onFailed(HashMap result) { answers.add(result); }
    };

    @Before
    public void start() throws Exception {
        LocalServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(ShareKeyManager.FILE, 0).edit().putString("tiktok", "ck1").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ModuleManager.INSTANCE.getService(ITiktokShareService.class).initTiktokShareModule();
        engine = (Proxy__RNEngineService) ModuleManager.INSTANCE.getService(IRNEngineService.class);
    }

    /**
     * The comma-separated hashtag string is expected to come back in the intent split into a list,
     * here ["game", "clip"].
     */
    private HashMap<String, Object> share(String key, String value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        params.put("aweHashtag", "game,clip");
        return params;
    }

    /**
     * Polls for up to 10 s and idles the main looper every 10 ms, so share work posted there can
     * run. On timeout it returns null, and the caller's first use of the intent then throws.
     */
    private Intent sharedIntent() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return intent;
    }

    @Test
    public void shareVideoBuildsTheRequestOrAnswersItsError() throws Exception {
        File video = new File(activity.getFilesDir(), "clip.mp4");
        // Four bytes are enough to make the path exist; the content is never checked.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});

        // No share target package is installed yet, so the first answer is -410002.
        engine.callFromJS(TiktokShareModule.MODULE_NAME, "shareVideo", share("videoPath", video.getPath()), callback);
        assertEquals(-410002, answers.get(0).get("code"));

        PackageInfo tiktok = new PackageInfo();
        tiktok.packageName = "com.zhiliaoapp.musically";
        shadowOf(activity.getPackageManager()).installPackage(tiktok);
        // With the package now installed, null parameters give the second answer, -419999.
        engine.callFromJS(TiktokShareModule.MODULE_NAME, "shareVideo", null, callback);
        assertEquals(-419999, answers.get(1).get("code"));

        engine.callFromJS(TiktokShareModule.MODULE_NAME, "shareVideo", share("videoPath", video.getPath()), callback);
        Intent local = sharedIntent();
        assertEquals("com.zhiliaoapp.musically", local.getPackage());
        assertEquals(Arrays.asList("game", "clip"), local.getStringArrayListExtra("hashtags"));
        assertEquals(TiktokShareModule.TIKTOK_ENTRY_ACTIVITY, local.getStringExtra("caller_local_entry"));
        Uri stream = local.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("com.bravifen.dragonlite.share.fileprovider", stream.getAuthority());

        // Creating the entry activity with error_code 0 stands in for the target app returning,
        // and it delivers the third answer, with code 0.
        Intent result = new Intent(activity, TikTokEntryActivity.class).putExtra("error_code", 0);
        Robolectric.buildActivity(TikTokEntryActivity.class, result).create();
        assertEquals(0, answers.get(2).get("code"));

        // The URL source is served by the local server. The shared stream is a saved copy whose
        // path contains /share/video_.
        Files.write(new File(LocalServer.root(), "remote.mp4").toPath(), new byte[]{1, 2, 3, 4, 5});
        engine.callFromJS(TiktokShareModule.MODULE_NAME, "shareVideo", share("videoUrl", LocalServer.url() + "files/remote.mp4"), callback);
        Intent remote = sharedIntent();
        Uri saved = remote.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertTrue(saved.getPath().contains("/share/video_"));

        // Without aweHashtag, the intent carries no hashtags extra at all, rather than an empty
        // list.
        HashMap<String, Object> plain = new HashMap<>();
        plain.put("videoPath", video.getPath());
        engine.callFromJS(TiktokShareModule.MODULE_NAME, "shareVideo", plain, callback);
        Intent untagged = sharedIntent();
        assertEquals("com.zhiliaoapp.musically", untagged.getPackage());
        assertEquals(null, untagged.getStringArrayListExtra("hashtags"));
    }
}
