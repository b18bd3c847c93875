package com.bytedance.ttgame.module.screenrecord;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import localserver.ScreenRecordProcessEndpoints;

/** The screen record service from the start, signed in, talking to the local server stand-in. */
final class ProcessTestSupport {
    private ProcessTestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs the player in (unique id, role, server) and starts the screen record module. */
    static IScreenRecordService start(boolean signedIn) throws Exception {
        LocalServer.start();
        ScreenRecordProcessEndpoints.reset();
        app().getSharedPreferences("gsdk_user", Context.MODE_PRIVATE).edit()
                .putString("unique_id", signedIn ? "player-1" : "")
                .putString("role_id", "role-1").putString("server_id", "7").commit();
        IScreenRecordService service = ModuleManager.INSTANCE.getService(IScreenRecordService.class);
        service.init(app());
        idle();
        return service;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (background threads do the work), at most 60 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        idle();
    }
}
