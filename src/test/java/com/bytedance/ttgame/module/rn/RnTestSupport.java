/*
 * Helpers that drive the app under Robolectric for the rn tests: start the local server, rerun the
 * Application's onCreate under another process name, launch the main activity, seed shared
 * preferences and call the engine service as the JS side would. A JS-side call is answered through
 * an Answer callback, so a test calls, then awaits, then reads kind and value. Waiting never
 * blocks the main looper: waitFor idles it on each pass, so work posted there still runs. The
 * engine is looked up from the module manager on every call and cast to its proxy type.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.bravifen.dragonlite.MainActivity;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.rn.api.IRNEngineService;
import com.bytedance.ttgame.sdk.module.bridge.IResultCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** Starts the game as the tests need it: local server, the rn boot in the gumiho process, the launcher. */
final class RnTestSupport {
    /**
     * Name restored after every bootIn, so code that follows in a test runs as the main process
     * again.
     */
    static final String MAIN_PROCESS = "com.bravifen.dragonlite";
    static final String GUMIHO_PROCESS = "com.bravifen.dragonlite.gumiho";

    static String server() throws Exception {
        return LocalServer.start();
    }

    /** Runs the Application's boot again as the given process does. */
    static void bootIn(String process) {
        // The name is set before onCreate so the boot sees the other process, then set back
        // afterwards.
        ShadowApplication.setProcessName(process);
        RuntimeEnvironment.getApplication().onCreate();
        ShadowApplication.setProcessName(MAIN_PROCESS);
    }

    static Activity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void prefs(String file, String... keyValues) {
        android.content.SharedPreferences.Editor editor = app().getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        // Arguments are read in pairs, key then value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        // commit writes synchronously, so the values are stored before the app under test reads
        // them.
        editor.commit();
    }

    static Proxy__RNEngineService engine() {
        // The cast throws ClassCastException if the registered service is not the proxy type.
        return (Proxy__RNEngineService) ModuleManager.INSTANCE.getService(IRNEngineService.class);
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Each pass runs posted main-looper work, then sleeps 10 ms so other threads can progress;
        // the condition is checked once more after the loop, so a late success still passes.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A JS-side call answered once: "ok" with the result or "fail" with the error map. */
    static final class Answer implements IResultCallback {
        /**
         * Stays null until the first callback; await waits only for it to become non-null.
         */
        final AtomicReference<String> kind = new AtomicReference<>();
        /**
         * Written before kind is set, so once await sees kind the test thread also sees this
         * value, even when the callback ran on another thread.
         */
        volatile Object value;

        @Override public void onSuccess(Object result) { value = result; kind.set("ok"); }
        @Override public void onFailed(HashMap result) { value = result; kind.set("fail"); }

        Answer await() throws InterruptedException {
            waitFor(() -> kind.get() != null);
            return this;
        }

        @SuppressWarnings("unchecked")
        HashMap<String, Object> map() {
            // Holds only when the answer was a map, as onFailed always gives; a success result of
            // another type throws ClassCastException here.
            return (HashMap<String, Object>) value;
        }
    }

    static Answer call(String module, String method, HashMap<String, Object> params) {
        Answer answer = new Answer();
        // The answer may come later; read kind and value only after await.
        engine().callFromJS(module, method, params, answer);
        return answer;
    }

    static HashMap<String, Object> map(Object... keyValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            // Keys must be Strings; an odd count throws on the last key, and a repeated key keeps
            // its last value.
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
