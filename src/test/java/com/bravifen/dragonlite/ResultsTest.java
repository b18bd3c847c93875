/*
 * Checks that MainActivity passes permission and activity results on to the SDK and its share
 * handling, judging from log lines Robolectric's ShadowLog captured. It also checks that both
 * lookups of the share service resolve to the real module.
 */
package com.bravifen.dragonlite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.share.Proxy__ShareService;
import com.bytedance.ttgame.module.share.ShareService;
import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.rocketapi.Rocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    private static boolean logged(String text) {
        // Matches a substring of any captured message, so tag, level and order don't matter.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void resultsReachRocketAndShareService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] permissions = {"android.permission.RECORD_AUDIO"};
        // 0 is PackageManager.PERMISSION_GRANTED.
        int[] grants = {0};

        // The map's share module is in the build: Rocket hands out its Proxy__, ModuleManager the implementation.
        assertTrue(Rocket.getInstance().getComponent(IShareService.class) instanceof Proxy__ShareService);
        assertTrue(ModuleManager.INSTANCE.getService(IShareService.class) instanceof ShareService);

        activity.onRequestPermissionsResult(7, permissions, grants);
        // RESULT_OK is -1, which is why the expected log lines read "resultCode=-1".
        activity.onActivityResult(9, Activity.RESULT_OK, null);
        assertTrue(logged("onActivityResult requestCode=9 resultCode=-1"));
        assertTrue(logged("onRequestPermissionsResult requestCode=7"));
        assertTrue(logged("handleShareResultOnActivityResult requestCode=9 resultCode=-1"));
        // This log line would mean the share handler found no service when the result came in.
        assertFalse(logged("share service is null"));
    }
}
