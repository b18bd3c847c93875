/*
 * Launches activities under Robolectric and checks that the "unity" launch extra ends up with
 * fixed CPU capacity and thread affinity flags after whatever the launch already passed. Also
 * checks that the test application is DragonApplication and that ModuleManager holds it as its app
 * context.
 */
package com.bravifen.dragonlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bravifen.dragon.DragonPlayerActivity;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The exact suffix expected; when the intent already has arguments, a single space separates
     * them from it.
     */
    private static final String FLAGS = "-platform-android-cpucapacity-threshold 870"
            + " -platform-android-unitymain-affinity any"
            + " -platform-android-gfxdeviceworker-affinity any"
            + " -platform-android-jobworker-affinity any";

    @Before
    public void printLog() {
        // Sends captured logs to standard output so they show in the test run.
        ShadowLog.stream = System.out;
    }

    private static String launch(Class<? extends Activity> type, String unity) {
        Intent intent = new Intent();
        if (unity != null) {
            intent.putExtra("unity", unity);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Launching must register the activity as UnityPlayer's current activity.
        assertSame(activity, UnityPlayer.currentActivity);
        // Reads the extra back from the activity's intent, which the activity rewrote during
        // setup.
        return activity.getIntent().getStringExtra("unity");
    }

    @Test
    public void applicationBootsAndLauncherAppendsUnityFlags() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DragonApplication);
        assertSame(RuntimeEnvironment.getApplication(), ModuleManager.INSTANCE.getAppContext());
        assertEquals("-force-gles " + FLAGS, launch(MainActivity.class, "-force-gles"));
        // With no extra the result is the flags alone, with no leading space.
        assertEquals(FLAGS, launch(MainActivity.class, null));
    }

    @Test
    public void playerActivityAppendsUnityFlags() {
        assertEquals("-force-gles " + FLAGS, launch(DragonPlayerActivity.class, "-force-gles"));
        assertEquals(FLAGS, launch(DragonPlayerActivity.class, null));
    }
}
