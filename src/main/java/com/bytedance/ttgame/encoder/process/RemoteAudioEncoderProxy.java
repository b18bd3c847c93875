/*
 * Stands in as a local encoder while the encoding itself runs in AudioEncodeService. It binds to
 * the service on construction. The first non-paused frame starts preparation: waiting up to 8
 * seconds for the connection, creating a 409600-byte shared memory region and asking the service
 * for an AAC or PCM encoder depending on the config type. Each frame is wrapped in an AudioBuffer
 * with its metadata in EncodeInfo. onEncode copies the samples into shared memory and sends the
 * metadata over binder. Results come back through resultCallback to the callback taken from the
 * wrapped encoder; release unbinds and unmaps once, whether it is triggered by a result, an error
 * or a disconnect.
 */
package com.bytedance.ttgame.encoder.process;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.bytedance.gamerecord.ulien.common.ClockUtil;
import com.bytedance.gamerecord.ulien.common.RecordPauseTimer;
import com.bytedance.gamerecord.ulien.utils.Logger;
import com.bytedance.gamerecord.ulien.utils.SubprocessManager;
import com.bytedance.ttgame.encoder.aac.AacEncoderConfig;
import com.bytedance.ttgame.encoder.common.AudioBuffer;
import com.bytedance.ttgame.encoder.common.AudioEncoderErrorCode;
import com.bytedance.ttgame.encoder.common.BaseEncoder;
import com.bytedance.ttgame.encoder.common.EncodeResult;
import com.bytedance.ttgame.encoder.common.IEncoderCallback;
import com.bytedance.ttgame.encoder.pcm.PcmTrackConfig;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RemoteAudioEncoderProxy extends BaseEncoder<EncodeResult> {
    private final static String TAG = "RemoteAudioEncoderProxy";

    /**
     * 0x64000 is 409600 bytes. One frame must fit; for example 1024 frames × 2 channels × 2 bytes
     * is 4096 bytes. A larger frame makes put throw, and onEncode catches that, so the frame is
     * never sent.
     */
    private final static int BUFFER_SIZE = 0x64000;//400k

    private final Context appContext;
    private IAudioEncodeService service;
    /**
     * Opened by onServiceConnected and replaced after a disconnect, so later waits block again
     * until the service reconnects.
     */
    private CountDownLatch connectedLatch = new CountDownLatch(1);
    private SharedMemory sharedMemory;
    private ByteBuffer sharedBuffer;

    /**
     * Makes sure prepare runs only once, on the first frame that is not paused.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Makes the switch to ENCODING happen only once.
     */
    private final AtomicBoolean encodingStarted = new AtomicBoolean(false);
    /**
     * Makes release run once, so unbindService, which throws IllegalArgumentException for a
     * connection that is no longer bound, is not called twice.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);

    private final BaseEncoder<EncodeResult> wrappedEncoder;

    /**
     * Takes its config and callback from the given encoder, so results reach that encoder's
     * listener. Binding is asynchronous: service stays null until onServiceConnected runs.
     */
    public RemoteAudioEncoderProxy(Context context, BaseEncoder<EncodeResult> encoder) {
        super();
        this.appContext = context.getApplicationContext();
        this.config = encoder.getConfig();
        this.wrappedEncoder = encoder;
        this.setCallback(encoder.getCallback());

        Intent intent = new Intent(context, AudioEncodeService.class);
        intent.putExtra("subprocess_callback", SubprocessManager.getCallbackClassName());
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called from notifyError, onServiceDisconnected and onResult, so several paths may reach it;
     * every call after the first returns at once.
     */
    private void release() {
        if (released.get()) {
            return;
        }

        appContext.unbindService(serviceConnection);

        try {
            if (sharedBuffer != null) {
                SharedMemory.unmap(sharedBuffer);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        released.set(true);
    }

    @Override
    protected void notifyError(int code, String msg) {
        // Tears the binding down before listeners hear about the error.
        release();
        super.notifyError(code, msg);
    }

    /**
     * Returns at once if connected; otherwise blocks up to 8000 ms. If still unconnected, it
     * reports ERROR_REMOTE_CONNECT_TIMEOUT, which also releases, and returns false. After a
     * disconnect the latch is new, so every later prepare, stop or encode call waits the full 8
     * seconds unless the service reconnects.
     */
    private boolean waitForService() {
        if (service != null) {
            return true;
        }

        try {
            connectedLatch.await(8000, TimeUnit.MILLISECONDS);
        } catch (Throwable t) {
            Logger.errorTaggedWithThrowable(TAG, "waitUntilReady fail", t);
        }

        if (service == null) {
            notifyError(AudioEncoderErrorCode.ERROR_REMOTE_CONNECT_TIMEOUT,
                    "wait process connection timeout");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isPrepared() {
        // Counts as prepared only while the remote service is connected.
        return super.isPrepared() && service != null;
    }

    @Override
    protected void onPrepare() {
        if (!waitForService()) {
            return;
        }

        try {
            // This side keeps a read-write mapping; the service maps the same region read-only.
            sharedMemory = SharedMemory.create("ulien_audio_buffer", getBufferSize());
            sharedBuffer = sharedMemory.mapReadWrite();

            // A config of neither type leaves the service unprepared and raises no error.
            if (config instanceof AacEncoderConfig) {
                final AacEncoderConfig config = (AacEncoderConfig) this.config;
                service.prepareAsAACEncoder(config, sharedMemory, resultCallback);
            } else if (config instanceof PcmTrackConfig) {
                service.prepareAsPCMEncoder((PcmTrackConfig) config, sharedMemory, resultCallback);
            }
        } catch (Throwable e) {
            // Failures from creating or mapping the memory, or an exception thrown by the
            // service's prepare, all end up here.
            state = EncoderState.ERROR;
            notifyError(130010, "handlePrepare fail" + e);
        }
    }

    @Override
    protected void onStop() {
        if (!waitForService()) {
            return;
        }

        try {
            // STOPPED is set only if the remote stop call did not throw; the local mapping stays
            // until release.
            service.stop(false);
            state = EncoderState.STOPPED;

            if (sharedMemory != null) {
                sharedMemory.close();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onEncode(AudioBuffer audioBuffer) {
        try {
            // Drops the frame if the service is unreachable or the memory was never mapped.
            if (!waitForService() || sharedBuffer == null) {
                return;
            }

            // The PCM data goes through shared memory, the frame info through the binder call
            sharedBuffer.put(audioBuffer.data, 0, audioBuffer.useSize);

            // Only raw bytes go through shared memory, so the frame's metadata travels as
            // arguments of the binder call.
            final EncodeInfo info = (EncodeInfo) audioBuffer.userData;
            service.notifyHandleData(audioBuffer.extra, info.timestamp, info.sampleCount,
                    info.channelCount, info.bytesPerSample, info.frameCount, info.flags,
                    audioBuffer.presentationTimeUs);

            // The buffer goes back through AudioBuffer.release only after its bytes were copied
            // and the metadata was sent.
            AudioBuffer.release(audioBuffer);

            // The next frame is written at offset 0 again, matching the rewind the service does
            // before reading, so the region holds one frame at a time.
            sharedBuffer.rewind();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onAudioData(long extra, long timestamp, int sampleCount, int channelCount,
                            int bytesPerSample, int frameCount, int flags, ByteBuffer buffer,
                            long presentationTimeUs) {
        // The marker is set on every frame, even a paused one; paused frames are dropped before
        // anything is prepared.
        RecordPauseTimer.markVideoReady();
        if (RecordPauseTimer.isPaused()) {
            return;
        }

        // prepare runs once, on the first frame that is not paused.
        if (started.compareAndSet(false, true)) {
            prepare();
        }

        if (isPrepared()) {
            // A negative timestamp is replaced with the current elapsed clock in microseconds.
            if (presentationTimeUs < 0) {
                presentationTimeUs = ClockUtil.elapsedMicros();
            }

            if (encodingStarted.compareAndSet(false, true)) {
                state = EncoderState.ENCODING;
            }

            // Size is frameCount × channelCount × bytesPerSample; for example 480 × 2 × 2 = 1920
            // bytes.
            final AudioBuffer audioBuffer = AudioBuffer.obtain(buffer,
                    frameCount * channelCount * bytesPerSample, presentationTimeUs);
            audioBuffer.extra = extra;

            // Reuses the EncodeInfo already attached to a recycled buffer instead of allocating a
            // new one per frame.
            if (!(audioBuffer.userData instanceof EncodeInfo)) {
                audioBuffer.userData = new EncodeInfo();
            }

            final EncodeInfo info = (EncodeInfo) audioBuffer.userData;

            info.timestamp = timestamp;
            info.sampleCount = sampleCount;
            info.channelCount = channelCount;
            info.bytesPerSample = bytesPerSample;
            info.frameCount = frameCount;
            info.flags = flags;

            encode(audioBuffer);
        }
    }

    @Override
    public void onStateChanged(int state, int code, String msg) {
        Logger.verboseTagged(TAG, "onStateChanged: state=" + state + ", code=" + code + ", msg=" + msg);
        // Updates with code 106 are logged but not forwarded.
        if (code == 106) {
            return;
        }

        if (isPrepared()) {
            try {
                service.notifyStateChanged(state, code, msg);
            } catch (RemoteException e) {
                Logger.errorTaggedWithThrowable(TAG, "onStateChanged:" + e.getMessage(), e);
            }
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // Wraps the binder and opens the latch that waitForService waits on.
            service = IAudioEncodeService.Stub.asInterface(serviceBinder);
            connectedLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the connection, resets the latch, releases and reports
            // ERROR_REMOTE_PROCESS_DIED; the release inside notifyError then does nothing because
            // of the released flag.
            service = null;
            connectedLatch = new CountDownLatch(1);
            release();
            notifyError(AudioEncoderErrorCode.ERROR_REMOTE_PROCESS_DIED, "audio encoder process has die!");
        }
    };

    /**
     * Receives the service's callbacks: a result releases the binding before it is delivered, and
     * a JSON string that fails to parse into a result forces success to false.
     */
    private final IEncoderCallback.Stub resultCallback = new IEncoderCallback.Stub() {
        @Override
        public void onResult(boolean success, String jsonResult) {
            release();
            if (RemoteAudioEncoderProxy.this.callback != null) {
                EncodeResult result = EncodeResult.fromJson(jsonResult);
                if (result == null) {
                    success = false;
                }
                RemoteAudioEncoderProxy.this.callback.onComplete(success, result);
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (RemoteAudioEncoderProxy.this.callback != null) {
                RemoteAudioEncoderProxy.this.callback.onError(code, msg);
            }
        }

        @Override
        public void onEvent(int code, String msg) {
            if (RemoteAudioEncoderProxy.this.callback != null) {
                RemoteAudioEncoderProxy.this.callback.onWarning(code, msg);
            }
        }
    };

    private int getBufferSize() {
        return BUFFER_SIZE;
    }

    /**
     * Frame metadata carried in AudioBuffer.userData from onAudioData to onEncode, where it is
     * sent as binder arguments.
     */
    static class EncodeInfo {
        long timestamp;
        int sampleCount;
        int channelCount;
        int bytesPerSample;
        int frameCount;
        int flags;
    }
}
