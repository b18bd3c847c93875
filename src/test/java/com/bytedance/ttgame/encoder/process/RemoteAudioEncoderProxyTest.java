/*
 * Runs AudioEncodeService inside the test process and drives a MultiTracksPCMEncoder through
 * RemoteAudioEncoderProxy, so the binder path is exercised without a second process.
 * bindServiceInProcess must run before the proxy is built, since the proxy binds when constructed
 * and gets the registered binder once the main looper idles. One test checks that frames fed
 * through the proxy land in the WAV file. The other delivers a disconnect by hand and expects the
 * proxy to unbind and report the failure.
 */
package com.bytedance.ttgame.encoder.process;

import static com.bytedance.ttgame.encoder.EncoderTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.bytedance.ttgame.encoder.pcm.MultiTracksPCMEncoder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteAudioEncoderProxyTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The service runs in this process; binding hands its binder to the proxy on the main looper. */
    private static Application bindServiceInProcess() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AudioEncodeService.class);
        // The service is created and its binder taken straight from onBind, so that same binder is
        // handed back for every bind to this intent.
        IBinder binder = Robolectric.buildService(AudioEncodeService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, AudioEncodeService.class), binder);
        // As on a device, unbinding does not report a disconnect (Robolectric does by default).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return app;
    }

    @Test
    public void encoderServiceWritesTheWavFile() throws Exception {
        Application app = bindServiceInProcess();
        String base = tmp.getRoot() + "/remote";
        Recorder rec = new Recorder();
        RemoteAudioEncoderProxy proxy = new RemoteAudioEncoderProxy(app, new MultiTracksPCMEncoder(base + ".wav", rec));

        ByteArrayOutputStream fed = new ByteArrayOutputStream();
        feedUntil(i -> {
            byte[] frame = pcm(i * 960, 960);
            fed.writeBytes(frame);
            // Each 1920-byte frame, 480 stereo 16-bit samples, is also kept in fed for the
            // comparison below.
            proxy.onAudioData(5, 0, 48000, 2, 2, 480, 0, ByteBuffer.wrap(frame), 1_000_000 + i * 10_000L);
        }, () -> rec.count("W130002") > 0, 5);
        rec.stopAndAwait(proxy);

        String wav = base + "_id_5_48000_2_s16.wav";
        assertEquals(rec.events.toString(), asList("W130001", "W130002", "W130003", "Ctrue"), rec.codes());
        assertEquals(asList(wav), rec.result.filePaths);
        assertEquals(48000, rec.result.metas.get(0).sampleRate);
        assertEquals(2, rec.result.metas.get(0).channel);
        // Frames reaching the service before its writer exists are dropped: the file holds the PCM
        // from some frame on, through the last frame fed.
        byte[] data = readWav(wav, 48000, 2, 16, 1);
        byte[] all = fed.toByteArray();
        // At least six whole frames arrived, and the length is a multiple of 1920, so no frame was
        // split.
        assertTrue(data.length >= 6 * 1920 && data.length % 1920 == 0);
        // The file must equal the tail of what was fed, so the frames that got through kept their
        // order and none in the middle was lost.
        assertArrayEquals(Arrays.copyOfRange(all, all.length - data.length, all.length), data);
    }

    @Test
    public void encoderProcessDeathUnbindsTheServiceAndReportsIt() throws Exception {
        Application app = bindServiceInProcess();
        Recorder rec = new Recorder();
        new RemoteAudioEncoderProxy(app, new MultiTracksPCMEncoder(tmp.getRoot() + "/died.wav", rec));
        // Idling lets the bind complete, so the proxy's connection appears in the bound list.
        shadowOf(Looper.getMainLooper()).idle();
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        // The newest bound connection is the proxy's; calling onServiceDisconnected on it stands
        // for the service process dying.
        ServiceConnection connection = bound.get(bound.size() - 1);
        connection.onServiceDisconnected(new ComponentName(app, AudioEncodeService.class));
        // The proxy answers the disconnect by unbinding this same connection.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
        assertEquals(asList("E130011", "Cfalse"), rec.codes()); // ERROR_REMOTE_PROCESS_DIED
    }
}
