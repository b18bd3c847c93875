/*
 * Drives IRecordService.prepare and startRecord through repeated consent and start rounds under
 * Robolectric. ShowMakerRemoteService is bound in the same process, and each consent popup is
 * built by hand as the ShowMakerRemoteActivity that the game started. One results list is shared
 * by all rounds, so each answer is read at its own index: a grant without a projection fails with
 * 12106, a refusal gives an empty round id and 12006, a grant carrying a projection reaches the
 * recorder and fails with 12107, a stop during start answers 12008, and a later start again gets
 * 12107. idle() drains the main looper between steps.
 */
package com.bytedance.game.showmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.bytedance.game.showmaker.api.core.MakerInjectContainer;
import com.bytedance.game.showmaker.api.core.MakerServiceManager;
import com.bytedance.game.showmaker.api.core.lib.IMakerLog;
import com.bytedance.game.showmaker.api.record.AudioOption;
import com.bytedance.game.showmaker.api.record.IRecordService;
import com.bytedance.game.showmaker.api.record.RecordConfig;
import com.bytedance.game.showmaker.api.record.RecordResult;
import com.bytedance.game.showmaker.api.record.VideoQuality;
import com.bytedance.game.showmaker.impl.record.remote.ScreenCaptureActivityHandler;
import com.bytedance.game.showmaker.lib.common.MakerSettingsManager;
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals;
import com.bytedance.game.showmaker.service.ShowMakerRemoteActivity;
import com.bytedance.game.showmaker.service.ShowMakerRemoteService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** MediaProjection recording: the recorder runs in the ShowMaker process, consent in its activity. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {

    @Test
    public void consentReachesTheServiceAndProjectionErrorReachesTheCaller() throws Exception {
        ShowMakerTestSupport.initByGSDK(false);
        MakerSettingsManager.onSettingsUpdated(new JSONObject().put("is_use_byte_rec", 0));
        IRecordService service = MakerServiceManager.getService(IRecordService.class);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // The ShowMaker process's service, reachable by binding.
        Intent bind = new Intent(game, ShowMakerRemoteService.class);
        // The service is created directly and its binder registered with the shadow application,
        // so any bindService call for this component gets that binder back in the same process.
        ShowMakerRemoteService remoteService = Robolectric.buildService(ShowMakerRemoteService.class, bind).create().get();
        IBinder transact = remoteService.onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, ShowMakerRemoteService.class), transact);

        List<Boolean> prepared = new ArrayList<>();
        service.prepare(game, prepared::add);
        idle();
        // No grant yet: the recorder asks for consent through the remote activity.
        Intent popup = shadowOf(game).getNextStartedActivity();
        // The popup names the handler class in its service_class extra; the remote activity built
        // from this popup then asks for the media projection with the handler's request code.
        assertEquals(ShowMakerRemoteActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(ScreenCaptureActivityHandler.class.getName(), popup.getStringExtra("service_class"));
        Activity remote = Robolectric.buildActivity(ShowMakerRemoteActivity.class, popup).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(remote).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(ScreenCaptureActivityHandler.REQUEST_CODE_MEDIA_PROJECTION, request.requestCode);
        // RESULT_OK with an intent that has no projection extra: prepare still reports true, and
        // the remote activity finishes.
        shadowOf(remote).receiveResult(request.intent, Activity.RESULT_OK, new Intent("grant"));
        idle();
        assertEquals(List.of(true), prepared);
        assertTrue(remote.isFinishing());
        // No round has started yet, so the current recording timestamp reads 0.
        assertEquals(0L, service.fetchCurrentRecordingTimestamp());

        // The service gets the grant, but there is no projection here: the code's 12106 comes back.
        List<RecordResult> results = new CopyOnWriteArrayList<>();
        RecordConfig config = new RecordConfig(VideoQuality.R_540P, 30, AudioOption.NO_AUDIO);
        // startRecord returns a non-empty round id at once; the failure arrives later through the
        // callback and carries the same id.
        String roundId = service.startRecord(config, results::add);
        idle();
        assertEquals(1, results.size());
        assertEquals(12106, results.get(0).getError().code);
        assertFalse(roundId.isEmpty());
        assertEquals(roundId, results.get(0).getRoundId());
        assertFalse(service.isRecording());
        // the service went to the foreground for the start and left it with the failure
        assertEquals(211, shadowOf(remoteService).getLastForegroundNotificationId());
        assertTrue(shadowOf(remoteService).isForegroundStopped());

        // The used grant fails the reuse probe: consent is asked again, and refused this time.
        prepared.clear();
        service.prepare(game, prepared::add);
        idle();
        remote = Robolectric.buildActivity(ShowMakerRemoteActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        request = shadowOf(remote).getNextStartedActivityForResult();
        // RESULT_CANCELED with no data makes prepare report false; the next startRecord returns ""
        // and has already answered 12006 at index 1 by the time it returns.
        shadowOf(remote).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(List.of(false), prepared);
        assertEquals("", service.startRecord(config, results::add));
        assertEquals(12006, results.get(1).getError().code);

        // Granted with a projection, as the system grants: the start reaches the recorder, which
        // finds no H.264 encoder here.
        prepared.clear();
        service.prepare(game, prepared::add);
        idle();
        remote = Robolectric.buildActivity(ShowMakerRemoteActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        request = shadowOf(remote).getNextStartedActivityForResult();
        Intent grant = new Intent("grant");
        Bundle extras = new Bundle();
        // The projection binder goes under the platform's extra key; projection() builds a binder
        // whose interface answers every call with false, 0 or null.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection());
        shadowOf(remote).receiveResult(request.intent, Activity.RESULT_OK, grant.putExtras(extras));
        idle();
        assertEquals(List.of(true), prepared);
        roundId = service.startRecord(config, results::add);
        // Polls until the third result arrives, instead of idling once, because this answer comes
        // back only after the recorder has run.
        ShowMakerTestSupport.idleUntil(() -> results.size() > 2);
        assertEquals(roundId, results.get(2).getRoundId());
        assertEquals(12107, results.get(2).getError().code);

        // Stopped while it starts, before the recorder's thread begins the capture (held at its
        // start log): the stop's 12008 comes back, and the round's token is freed.
        IMakerLog log = MakerInjectContainer.getMakerLog();
        // Debug mode and the log are global, so the old values are saved here and restored in the
        // finally block for later tests.
        boolean debug = MakerGlobals.INSTANCE.getDebugMode();
        // Released after stopRecord and again in finally, so a failing step cannot leave the start
        // thread waiting for the full 20 s.
        CountDownLatch stopped = new CountDownLatch(1);
        MakerGlobals.INSTANCE.setDebugMode(true);
        MakerInjectContainer.setMakerLog(new IMakerLog() {
            @Override
            public void logI(String tag, String msg) {
            }

            @Override
            public void logD(String tag, String msg, Throwable tr) {
                try {
                    // Only the start message blocks; every other log call returns at once, so the
                    // rest of the service keeps running.
                    if ("HANDLER_MSG_START".equals(msg)) {
                        stopped.await(20, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void logW(String tag, String msg, Throwable tr) {
            }

            @Override
            public void logE(String tag, String msg, Throwable tr) {
            }
        });
        try {
            prepared.clear();
            service.prepare(game, prepared::add); // the used grant passes the reuse probe here
            idle();
            assertEquals(List.of(true), prepared);
            roundId = service.startRecord(config, results::add);
            // stopRecord runs while the start thread is held at its log call, and only after that
            // is the latch released.
            service.stopRecord();
            stopped.countDown();
            ShowMakerTestSupport.idleUntil(() -> results.size() > 3);
        } finally {
            // A second countDown on a latch already at zero has no effect; it matters only when
            // the try block threw before its own countDown.
            stopped.countDown();
            MakerInjectContainer.setMakerLog(log);
            MakerGlobals.INSTANCE.setDebugMode(debug);
        }
        // Exactly four results, so the stopped round answered once, with 12008.
        assertEquals(4, results.size());
        assertEquals(roundId, results.get(3).getRoundId());
        assertEquals(12008, results.get(3).getError().code);
        prepared.clear();
        // A fresh prepare and start after the stop; the result expected below shows that the
        // stopped round's token was freed.
        service.prepare(game, prepared::add);
        idle();
        assertEquals(List.of(true), prepared);
        roundId = service.startRecord(config, results::add);
        ShowMakerTestSupport.idleUntil(() -> results.size() > 4);
        assertEquals(roundId, results.get(4).getRoundId());
        assertEquals(12107, results.get(4).getError().code); // not 12115: recording with another token
        assertEquals(5, results.size());
    }

    /** The system's media projection binder; the recorder only starts and stops it here. */
    private static IBinder projection() throws ClassNotFoundException {
        // The interface is loaded by name, and the proxy below implements it.
        Class<?> type = Class.forName("android.media.projection.IMediaProjection");
        Binder binder = new Binder();
        // Each call gets a default answer: asBinder returns the binder, boolean methods return
        // false, int methods 0, long methods 0L, and every other method null, void ones included.
        Object projection = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
            Class<?> returns = method.getReturnType();
            if (method.getName().equals("asBinder")) {
                return binder;
            }
            if (returns == boolean.class) {
                return false;
            }
            return returns == int.class ? (Object) 0 : returns == long.class ? (Object) 0L : null;
        });
        // attachInterface makes queryLocalInterface for this descriptor return the proxy, so code
        // that turns the binder back into the interface gets the proxy without any transaction.
        binder.attachInterface((IInterface) projection, type.getName());
        return binder;
    }

    private static void idle() {
        // Runs every main-looper task that is due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
