package com.bravifen.dragonlite;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String FLAGS = "-platform-android-cpucapacity-threshold 870"
            + " -platform-android-unitymain-affinity any"
            + " -platform-android-gfxdeviceworker-affinity any"
            + " -platform-android-jobworker-affinity any";

    @Test
    public void launcherAppendsUnityFlags() {
        Intent intent = new Intent().putExtra("unity", "-force-gles");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("-force-gles " + FLAGS, activity.getIntent().getStringExtra("unity"));
    }
}
