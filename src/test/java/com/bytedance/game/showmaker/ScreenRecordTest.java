package com.bytedance.game.showmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.bytedance.game.showmaker.api.core.MakerServiceManager;
import com.bytedance.game.showmaker.api.record.AudioOption;
import com.bytedance.game.showmaker.api.record.IRecordService;
import com.bytedance.game.showmaker.api.record.RecordConfig;
import com.bytedance.game.showmaker.api.record.RecordResult;
import com.bytedance.game.showmaker.api.record.VideoQuality;
import com.bytedance.game.showmaker.impl.record.remote.ScreenCaptureActivityHandler;
import com.bytedance.game.showmaker.lib.common.MakerSettingsManager;
import com.bytedance.game.showmaker.service.ShowMakerRemoteActivity;
import com.bytedance.game.showmaker.service.ShowMakerRemoteService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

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
        IBinder transact = Robolectric.buildService(ShowMakerRemoteService.class, bind).create().get().onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, ShowMakerRemoteService.class), transact);

        List<Boolean> prepared = new ArrayList<>();
        service.prepare(game, prepared::add);
        idle();
        // No grant yet: the recorder asks for consent through the remote activity.
        Intent popup = shadowOf(game).getNextStartedActivity();
        assertEquals(ShowMakerRemoteActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(ScreenCaptureActivityHandler.class.getName(), popup.getStringExtra("service_class"));
        Activity remote = Robolectric.buildActivity(ShowMakerRemoteActivity.class, popup).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(remote).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(ScreenCaptureActivityHandler.REQUEST_CODE_MEDIA_PROJECTION, request.requestCode);
        shadowOf(remote).receiveResult(request.intent, Activity.RESULT_OK, new Intent("grant"));
        idle();
        assertEquals(List.of(true), prepared);
        assertTrue(remote.isFinishing());

        // The service gets the grant, but there is no projection here: the code's 12106 comes back.
        List<RecordResult> results = new ArrayList<>();
        RecordConfig config = new RecordConfig(VideoQuality.R_540P, 30, AudioOption.NO_AUDIO);
        String roundId = service.startRecord(config, results::add);
        idle();
        assertEquals(1, results.size());
        assertEquals(12106, results.get(0).getError().code);
        assertFalse(roundId.isEmpty());
        assertEquals(roundId, results.get(0).getRoundId());
        assertFalse(service.isRecording());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
