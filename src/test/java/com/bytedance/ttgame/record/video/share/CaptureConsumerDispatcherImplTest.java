/*
 * Checks how the capture dispatcher fans callbacks out to its consumers. A consumer added after
 * the capture has started is first sent a replayed start, and only then its frames, so it never
 * sees a frame before a start. Adding the same consumer twice is refused. Removing a consumer
 * sends it a stop. Removing all consumers leaves the dispatcher empty.
 */
package com.bytedance.ttgame.record.video.share;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.opengl.EGLContext;

import com.bytedance.ttgame.record.video.CaptureConsumer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CaptureConsumerDispatcherImplTest {
    /**
     * Records each callback as one string, so the order and values of the calls can be compared as
     * a plain list.
     */
    static class Consumer implements CaptureConsumer {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onCaptureStart(EGLContext ctx, int eglVersion, int width, int height, int rotation, int flags) {
            calls.add("start " + eglVersion + " " + width + "x" + height + " r" + rotation + " f" + flags);
        }

        @Override
        public void onCaptureRecv(int textureId, int width, int height, int rotation) {
            calls.add("frame " + textureId + " " + width + "x" + height + " r" + rotation);
        }

        @Override
        public void onCaptureStop() {
            calls.add("stop");
        }
    }

    @Test
    public void lateConsumerGetsTheStartBeforeItsFirstFrame() {
        CaptureConsumerDispatcherImpl dispatcher = new CaptureConsumerDispatcherImpl();
        Consumer early = new Consumer();
        Consumer late = new Consumer();
        assertTrue(dispatcher.addCaptureConsumer(early));
        // A null context is enough here, because the recording consumer only prints the numeric
        // arguments.
        dispatcher.onCaptureStart(null, 3, 1280, 720, 0, 1);
        assertTrue(dispatcher.addCaptureConsumer(late));
        // Adding a consumer that is already registered returns false and does not register it a
        // second time.
        assertFalse(dispatcher.addCaptureConsumer(late));
        dispatcher.onCaptureRecv(7, 1280, 720, 90);
        dispatcher.onCaptureRecv(8, 1280, 720, 90);

        assertEquals(asList("start 3 1280x720 r0 f1", "frame 7 1280x720 r90", "frame 8 1280x720 r90"), early.calls);
        // The replayed start carries the cached start values, with the frame's rotation.
        assertEquals(asList("start 3 1280x720 r90 f1", "frame 7 1280x720 r90", "frame 8 1280x720 r90"), late.calls);

        assertTrue(dispatcher.removeCaptureConsumer(late));
        // The stop is the fourth call: after the replayed start and the two frames.
        assertEquals("stop", late.calls.get(3));
        assertTrue(dispatcher.existConsumer());
        dispatcher.removeAllConsumer();
        assertFalse(dispatcher.existConsumer());
    }
}
