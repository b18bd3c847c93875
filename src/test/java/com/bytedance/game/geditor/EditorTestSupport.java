package com.bytedance.game.geditor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.game.geditor.api.GMediaEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Records the editor's callbacks and idles the main looper until a job ends. */
final class EditorTestSupport {
    private EditorTestSupport() {
    }

    static final class Recorder implements GMediaEditor.VideoProcessorCallback {
        final List<String> events = new ArrayList<>();

        @Override public void onProgress(float p) {
            events.add("progress " + p);
        }

        @Override public void onSuccess() {
            events.add("success");
        }

        @Override public void onError(int code, String msg) {
            events.add("error " + code + " " + msg);
        }

        boolean ended() {
            for (String e : events) {
                if (e.equals("success") || e.startsWith("error")) {
                    return true;
                }
            }
            return false;
        }
    }

    static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
