package com.bytedance.game.showmaker;

import java.io.IOException;
import localserver.LocalServer;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bytedance.game.showmaker.api.core.IMakerCoreService;
import com.bytedance.game.showmaker.api.core.MakerServiceManager;
import com.bytedance.game.showmaker.api.core.model.MakerAuthType;
import com.bytedance.game.showmaker.api.core.model.MakerConfig;
import com.bytedance.game.showmaker.service.ShowMakerRemoteService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Starts ShowMaker as the host does, and plays the remote process for commands sent to it. */
final class ShowMakerTestSupport {
    private ShowMakerTestSupport() {
    }

    static MakerConfig initByGSDK(boolean requestSettings) throws IOException {
        LocalServer.start(); // the hosts the code reads point at this machine
        MakerConfig config = new MakerConfig(RuntimeEnvironment.getApplication(), "1781", 0, "", "u1", 2, "r3");
        MakerServiceManager.getService(IMakerCoreService.class)
                .initByGSDK(config, MakerAuthType.AUTH_TYPE_GSDK, requestSettings);
        return config;
    }

    /**
     * Runs call on a worker thread (it blocks until the remote result) while this thread, the
     * main one, hands each started intent to ShowMakerRemoteService. Rethrows what call threw.
     */
    static <T> T runWithRemoteService(Callable<T> call) throws Throwable {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ServiceController<ShowMakerRemoteService> controller = null;
        while (!task.isDone()) {
            Intent intent = app.getNextStartedService();
            if (intent != null) {
                if (controller == null) {
                    controller = Robolectric.buildService(ShowMakerRemoteService.class, intent).create();
                }
                controller.withIntent(intent).startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        try {
            return task.get();
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause();
        }
    }

    /** Polls the main looper until done() or 20 s pass. */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
