/*
 * Builds NativeDemandPlayer directly, as the Unity plugin does, after giving Unity a current
 * activity and registering the clip with ShadowMediaPlayer. One case shows the OpenGL path failing
 * inside EglCore with a NullPointerException. The other plays the clip on the path with arguments
 * 1, 1 and reads its duration, time and texture.
 */
package com.bytedance.gmvideoplayer.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.gmvideoplayer.render.opengl.EglCore;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

/** The texture player the Unity plugin creates over JNI (player class by name, graphics API, render mode). */
@RunWith(RobolectricTestRunner.class)
public class NativeDemandPlayerTest {
    private static final String TTPLAYER = "com.bytedance.gmvideoplayer.player.ttplayer.TTPlayer";
    private static final String CLIP = "/sdcard/intro.mp4";

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The clip is registered as 4000 ms long, which getDuration reports as 4.0 seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    @Test
    public void openGlPlayerIsBuiltUpToTheEglDisplay() {
        // OpenGL with the automatic mode takes the shared-texture renderer, whose EGL set-up is the
        // first GPU call; this host has no EGL display.
        try {
            new NativeDemandPlayer(1L, 0L, TTPLAYER, 0, 0, false);
            fail();
        } catch (NullPointerException e) {
            assertTrue(Arrays.stream(e.getStackTrace()).anyMatch(f -> f.getClassName().equals(EglCore.class.getName())));
        }
    }

    @Test
    public void vulkanReadDrawPlayerPlaysIntoTheNativeRenderer() {
        // The two 1 arguments select the path that this test's name calls Vulkan read-draw; unlike
        // 0, 0 above, it builds without reaching EglCore, and getTexture stays 0.
        NativeDemandPlayer player = new NativeDemandPlayer(1L, 0L, TTPLAYER, 1, 1, false);
        player.init(CLIP, 640, 360, false);
        player.setLoop(true);
        player.play();
        // Advancing the main-looper clock by 1500 ms moves playback to about 1.5 s, which is
        // checked within 0.1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(4.0, player.getDuration(), 0.0);
        assertEquals(1.5, player.getTime(), 0.1);
        assertEquals(0L, player.getTexture());
        player.release();
    }
}
