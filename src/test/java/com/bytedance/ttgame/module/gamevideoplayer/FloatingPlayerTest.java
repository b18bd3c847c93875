/*
 * Drives a floating player from the native player service through play, a small window,
 * fullscreen, pause and release on one activity. It checks the overlay windows the activity's
 * window manager holds, and the icons and time labels inside them. setUp writes the SDK config
 * preferences, binds the player service in process and registers the clip with PlayerHost before
 * any player is made. Time then moves only when the test idles the main looper.
 */
package com.bytedance.ttgame.module.gamevideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.gamevideoplayer.api.nativeplayer.IFloatingPlayer;
import com.bytedance.ttgame.module.gamevideoplayer.api.nativeplayer.INativePlayerService;
import com.bytedance.ttgame.module.gamevideoplayer.impl.nativeplayer.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingPlayerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;
    private String clip;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the game's SDK config (every game has one): with it the player's monitor reports events
        activity.getSharedPreferences("gsdk_config", Context.MODE_PRIVATE).edit().putString("app_id", "1781").putString("channel", "gp").commit();
        PlayerHost.bindPlayerServiceInProcess();
        clip = new File(tmp.getRoot(), "clip.mp4").getPath();
        // The clip is registered with 5000, which the fullscreen view later shows as the duration
        // 00:05.
        PlayerHost.knowMedia(clip, 5000);
    }

    private List<View> windows() {
        // The decor view is removed so only the player's own overlays are counted.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews());
        views.remove(activity.getWindow().getDecorView());
        return views;
    }

    private static int icon(View overlay) {
        // Returns the drawable resource the play/pause button was built from, which tells which
        // icon is shown.
        return shadowOf(((ImageView) overlay.findViewById(R.id.iv_play_pause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void floatingPlayerPlaysInItsWindowsAndFollowsThePlayer() {
        IFloatingPlayer player = ModuleManager.INSTANCE.getPublicService(INativePlayerService.class)
                .createFloatingPlayer(0, activity, 10, 20);
        player.setUrl(clip);
        player.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(player.isPlaying());
        assertTrue(ShadowLog.getLogsForTag("SDKMonitor").stream()
                .anyMatch(l -> l.msg.contains("gmvideoplayer_player_playing") && l.msg.contains("common={oversea=1}")));

        player.showWindow();
        assertEquals(1, windows().size());
        View window = windows().get(0);
        // While playing, the small window shows the pause icon.
        assertEquals(R.drawable.gsdk_videoplayer_ic_window_pause, icon(window));

        player.showFullscreen();
        // Going fullscreen still leaves one window: the fullscreen view replaces the small one.
        assertEquals(1, windows().size());
        View fullscreen = windows().get(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("00:05", ((TextView) fullscreen.findViewById(R.id.tv_duration_time)).getText().toString());
        // 1.2 s plus 0.6 s of looper time is 1.8 s played, shown as 00:01.
        assertEquals("00:01", ((TextView) fullscreen.findViewById(R.id.tv_play_time)).getText().toString());

        player.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(player.isPlaying());
        // Pausing while fullscreen switches that view's button to the play icon.
        assertEquals(R.drawable.gsdk_videoplayer_ic_fullscreen_play, icon(fullscreen));

        player.showWindow();
        // Returning to the small window reuses the same view, and its icon was updated to play
        // while it was hidden.
        assertEquals(window, windows().get(0));
        assertEquals(R.drawable.gsdk_videoplayer_ic_window_play, icon(window));

        player.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Release removes every overlay window.
        assertTrue(windows().isEmpty());
        // the released player's time is no longer polled
        TextView playTime = fullscreen.findViewById(R.id.tv_play_time);
        playTime.setText("released");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After another second the hand-set text is still there, so nothing writes to the released
        // view.
        assertEquals("released", playTime.getText().toString());
    }
}
