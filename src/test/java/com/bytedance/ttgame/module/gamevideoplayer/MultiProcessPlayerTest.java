/*
 * Checks the main-process player proxies LocalCommonPlayer and LocalDemandPlayer while the player
 * service is bound in process, answering only when the main looper runs. Two helpers hold the
 * shared scenarios: commands given before the connection are held and replayed once it comes, and
 * a listener removed before then stays removed. Each helper releases its player and idles at the
 * end, so a test can run both player types in turn against the same states list.
 */
package com.bytedance.ttgame.module.gamevideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bytedance.gmvideoplayer.player.base.api.Player;
import com.bytedance.gmvideoplayer.player.base.api.PlayerStateListener;
import com.bytedance.gmvideoplayer.player.multiprocess.main.LocalCommonPlayer;
import com.bytedance.gmvideoplayer.player.multiprocess.main.LocalDemandPlayer;
import com.bytedance.gmvideoplayer.player.ttplayer.TTPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiProcessPlayerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> states = new ArrayList<>();
    private String clip;

    @Before
    public void setUp() {
        PlayerHost.bindPlayerServiceInProcess();
        clip = new File(tmp.getRoot(), "clip.mp4").getPath();
        PlayerHost.knowMedia(clip, 3000);
    }

    /** Commands given before the player process answers are queued, then played in order. */
    private void queuesUntilConnectedThenPlays(Player player) {
        // States are recorded in arrival order so the whole sequence can be compared.
        player.addPlayerStateListener((state, subState, msg) -> states.add(state));
        player.setUrl(clip);
        player.play();
        assertFalse(player.isPlaying());
        // Before the looper runs nothing has connected, so play() has had no visible effect yet.
        assertTrue(states.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.isPlaying());
        // Once connected, the queued setUrl and play run in order and report states 1, then 2.
        assertEquals(List.of(1, 2), states);

        player.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        // Pause adds state 3 after the first two.
        assertEquals(List.of(1, 2, 3), states);
        player.release();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A listener removed before the player process answers hears nothing once it does. */
    private void removedListenerStaysRemoved(Player player) {
        PlayerStateListener listener = (state, subState, msg) -> states.add(state);
        player.addPlayerStateListener(listener);
        player.removePlayerStateListener(listener);
        player.setUrl(clip);
        player.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.isPlaying());
        // Playback works, yet the listener dropped before connecting hears none of it.
        assertTrue(states.isEmpty());
        player.release();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listenerRemovedBeforeConnectionHearsNothing() {
        removedListenerStaysRemoved(new LocalCommonPlayer(app, TTPlayer.class));
        removedListenerStaysRemoved(new LocalDemandPlayer(app, TTPlayer.class));
    }

    @Test
    public void releaseRightAfterCreationLeavesNoServiceBound() {
        new LocalCommonPlayer(app, TTPlayer.class).release();
        new LocalDemandPlayer(app, TTPlayer.class).release();
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing right after construction, before any connection, still leaves no service
        // binding once the looper has run.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void commonPlayerQueuesUntilConnected() {
        LocalCommonPlayer player = new LocalCommonPlayer(app, TTPlayer.class);
        // Before the connection, getFrame answers null rather than waiting.
        assertNull(player.getFrame());
        queuesUntilConnectedThenPlays(player);
    }

    @Test
    public void demandPlayerQueuesUntilConnectedAndAnswersTiming() {
        LocalDemandPlayer player = new LocalDemandPlayer(app, TTPlayer.class);
        // Before the connection, getDuration answers 0.0.
        assertEquals(0.0, player.getDuration(), 0.0);
        queuesUntilConnectedThenPlays(player);
    }
}
