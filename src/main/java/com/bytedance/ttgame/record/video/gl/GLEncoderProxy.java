/*
 * Runs in the capturing process and forwards capture work to an encoder service bound in another
 * process. Calls from the capture side (start, buffer, stop, events, errors) become numbered
 * commands posted to a handler thread. There, EncodeServiceConnection binds the service on first
 * need, waits up to 8 seconds for the connection and then makes the matching binder call. Frames
 * travel as pooled TextureFrame objects carrying a file descriptor, which the proxy closes once
 * the frame is dropped or sent. Results, events and errors from the service are posted to the main
 * thread and handed to the owner's listener, reached through weak references.
 */
package com.bytedance.ttgame.record.video.gl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.HardwareBuffer;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.bytedance.gamerecord.ulien.common.ClockUtil;
import com.bytedance.gamerecord.ulien.utils.EventBus;
import com.bytedance.gamerecord.ulien.utils.GameRecordEvents;
import com.bytedance.gamerecord.ulien.utils.Logger;
import com.bytedance.gamerecord.ulien.utils.SubprocessManager;
import com.bytedance.ttgame.record.video.CaptureConsumerHWB;
import com.bytedance.ttgame.record.video.CaptureGlobalManager;
import com.bytedance.ttgame.record.video.GameCapture;
import com.bytedance.ttgame.record.video.GameCaptureImpl;
import com.bytedance.ttgame.record.video.IEncoderCallback;
import com.bytedance.ttgame.record.video.IGLEncodeService;
import com.bytedance.ttgame.record.video.ISubProcessMonitor;
import com.bytedance.ttgame.record.video.RecordResult;
import com.bytedance.ttgame.record.video.SettingsManager;
import com.bytedance.ttgame.record.video.base.UlienCaptureError;
import com.bytedance.ttgame.record.video.base.UlienCaptureEvent;
import com.bytedance.ttgame.record.video.codec.UlienRecordError;
import com.bytedance.ttgame.record.video.codec.UlienRecordEvent;
import com.bytedance.ttgame.record.video.utils.IHandler;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 编码进程代理，在主进程中将采集数据转发给GLEncodeService
 */
public class GLEncoderProxy extends GlRenderer implements CaptureConsumerHWB {

    private static final String TAG = "GLEncoderProcessProxy";


    //在这里转发cmd到GLEncodeService
    static class EncodeServiceConnection extends GlHandler implements ServiceConnection {

        /**
         * Command codes start at 10001 so they stay apart from the base handler's codes, such as
         * MSG_RELEASE, which handleCmd passes on.
         */
        private static final int CMD_CAPTURE_START = 10001;
        private static final int CMD_BIND_BUFFER = 10002;
        private static final int CMD_CAPTURE_STOP = 10003;
        private static final int CMD_CAPTURE_EVENT = 10004;
        private static final int CMD_CAPTURE_ERROR = 10005;

        /**
         * Null until onServiceConnected and cleared again by onServiceConnected's counterpart on
         * disconnect; a non-null value is the gate for every capture command.
         */
        private IGLEncodeService encodeService;
        private final WeakReference<GLEncoderProxy> ownerRef;
        /**
         * Counted down at the end of onServiceConnected once init has been tried; replaced with a
         * fresh latch on disconnect, so it is not final.
         */
        private CountDownLatch readyLatch = new CountDownLatch(1);
        /**
         * Set only after releaseService has issued an unbind; onServiceConnected checks it after
         * init and unbinds again when it is set.
         */
        private boolean unbindPending = false;
        /**
         * Binder callbacks arrive on binder threads, so listener calls are posted through this
         * handler to run on the main looper.
         */
        private final Handler mainHandler;

        public EncodeServiceConnection(GLEncoderProxy owner) {
            super(owner.name);
            ownerRef = new WeakReference<>(owner);
            mainHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        protected boolean handleCmd(IHandler.Cmd cmd) {
            switch (cmd.what) {
                case CMD_CAPTURE_START:
                    if (!ensureServiceBound()) {
                        return false;
                    }
                    try {
                        // The cast matches onCaptureStart, which is the only sender of
                        // CMD_CAPTURE_START and always wraps its values in CaptureParams.
                        CaptureParams params = (CaptureParams) cmd.obj;
                        encodeService.onCaptureStart(params.eglVersion, params.width, params.height, params.rotation, params.flags);
                    } catch (Throwable e) {
                        Logger.errorTaggedWithThrowable(TAG, "onCaptureStart fail ", e);
                        return false;
                    }
                    break;
                case CMD_BIND_BUFFER:
                    if (!ensureServiceBound()) {
                        return false;
                    }
                    try {
                        encodeService.bindHardwareBuffer((HardwareBuffer) cmd.obj);
                    } catch (Throwable e) {
                        Logger.errorTaggedWithThrowable(TAG, "bindHardwareBuffer fail ", e);
                        return false;
                    }
                    break;
                case CMD_CAPTURE_STOP:
                    if (!ensureServiceBound()) {
                        return false;
                    }
                    try {
                        encodeService.onCaptureStop();
                    } catch (Throwable e) {
                        Logger.errorTaggedWithThrowable(TAG, "stop capture fail ", e);
                        return false;
                    }
                    break;
                case CMD_CAPTURE_EVENT:
                    if (!ensureServiceBound()) {
                        return false;
                    }
                    try {
                        encodeService.handleCaptureEvent((UlienCaptureEvent) cmd.obj);
                    } catch (Throwable e) {
                        Logger.errorTaggedWithThrowable(TAG, "handleCaptureEvent fail ", e);
                        return false;
                    }
                    break;
                case CMD_CAPTURE_ERROR:
                    if (!ensureServiceBound()) {
                        return false;
                    }
                    try {
                        encodeService.handleCaptureError((UlienCaptureError) cmd.obj);
                    } catch (Throwable e) {
                        Logger.errorTaggedWithThrowable(TAG, "handleCaptureError fail ", e);
                        return false;
                    }
                    break;
                // MSG_RELEASE is what release() sends. It reaches the base handling only once a
                // service binder exists; otherwise it returns false.
                case MSG_RELEASE:
                    if (encodeService == null) {
                        return false;
                    }
                    return super.handleCmd(cmd);
                default:
                    return super.handleCmd(cmd);
            }
            return true;
        }

        @Override
        public boolean isReady() {
            // All three must hold: a binder exists, init has been tried since the last connect,
            // and the base handler reports ready.
            return encodeService != null && this.readyLatch.getCount() == 0 && super.isReady();
        }

        /**
         * Close errors are only printed, so the frame still goes back to the pool even when
         * closing fails.
         */
        private static void closeAndRecycle(TextureFrame tex) {
            if (tex.fileDescriptor != null) {
                try {
                    tex.fileDescriptor.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            TextureFrame.recycle(tex);
        }

        @Override
        protected void onFrameUpdated(Frame frame) {
            // Frames that arrive before the connection is ready, or after a disconnect, are
            // dropped, but their descriptor and pooled frame are still released.
            if (!isReady()) {
                if (frame instanceof TextureFrame) {
                    closeAndRecycle((TextureFrame) frame);
                }
                return;
            }
            try {
                TextureFrame tex = (TextureFrame) frame;
                // Both times are taken here, when the handler thread delivers the frame, and
                // overwrite whatever the frame carried.
                final long originTimestamp = ClockUtil.activeNanos();
                final long originDuration = ClockUtil.elapsedNanos();

                tex.timestamp = originTimestamp;
                tex.duration = originDuration;
                ParcelFileDescriptor fileDescriptor = tex.fileDescriptor;

                long lastPTS;
                try {
                    // If the remote call throws, the frame is freed first and the exception is
                    // rethrown to the outer catch, which only logs it, so the frame is not
                    // recycled twice.
                    lastPTS = encodeService.onCaptureRecv(tex.textureId, tex.width, tex.height, tex.rotation, tex.timestamp, tex.duration, fileDescriptor);
                } catch (Throwable e) {
                    closeAndRecycle(tex);
                    throw e;
                }
                // Only positive values are recorded, as the local timestamp plus the returned
                // value: an origin of 5000000 with a return of 33000 gives 5033000.
                if(lastPTS > 0) {
                    CaptureGlobalManager.recordLastVideoCapturedFramePTS(originTimestamp + lastPTS);
                }

                // The descriptor is closed only after the remote call has returned.
                if (fileDescriptor != null) {
                    try {
                        tex.fileDescriptor.close();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

                TextureFrame.recycle(tex);
            } catch (Throwable e) {
                Logger.errorTaggedWithThrowable(TAG, "onTextureUpdated fail ", e);
            }
        }

        /**
         * The do-while(false) lets the missing-owner case break straight to the final null check
         * without binding. The await result is ignored: whether the binder arrived, not whether
         * the latch reached zero, decides success.
         */
        private boolean ensureServiceBound() {
            if (encodeService != null) {
                return true;
            }
            do {
                GLEncoderProxy owner = ownerRef.get();
                if (owner == null) {
                    break;
                }
                // The extra passes the subprocess callback class name to the service through the
                // bind intent.
                Intent intent = new Intent(GameCapture.inst().getAppContext(), GLEncodeService.class);
                intent.putExtra("subprocess_callback", SubprocessManager.getCallbackClassName());
                Context context = GameCapture.inst().getAppContext();
                context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                try {
                    // The latch is released by onServiceConnected after it has tried init.
                    this.readyLatch.await(8000, TimeUnit.MILLISECONDS);
                } catch (Throwable throwable) {
                    Logger.errorTaggedWithThrowable(TAG, "waitUntilReady fail", throwable);
                }
            } while (false);
            //检测一下bind结果
            if (encodeService == null) {
                // A vanished owner and a timed-out bind both end here with the same timeout error
                // code.
                reportError(UlienRecordError.ERROR_WAIT_PROCESS_TIMEOUT, "wait process connection timeout");
                return false;
            }
            return true;
        }

        /**
         * The error goes to the listener on the calling thread, not through mainHandler, and any
         * binding is then released. With no owner or no listener nothing happens, and the service
         * stays bound.
         */
        private void reportError(int code, String message) {
            GLEncoderProxy owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            if (owner.resultListener == null) {
                return;
            }
            owner.resultListener.onRecordError(UlienRecordError.create(code, message));
            releaseService();
        }

        /**
         * Does nothing when no binder is held. Unbinding needs the owner to still exist, but the
         * pending flag is set either way, and unbind exceptions are only printed.
         */
        private void releaseService() {
            if (encodeService == null) {
                return;
            }
            GLEncoderProxy owner = ownerRef.get();
            if (owner != null) {
                try {
                    GameCapture.inst().getAppContext().unbindService(this);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            this.unbindPending = true;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.debugTagged(TAG, "onServiceConnected");
            encodeService = IGLEncodeService.Stub.asInterface(binder);
            try {
                GLEncoderProxy owner = ownerRef.get();
                if (owner == null) {
                    return;
                }

                JSONObject jsonObject = SettingsManager.getSettingsJson();
                // With no settings, an empty string is sent rather than null.
                String settingsJson = jsonObject!=null ? jsonObject.toString() : "";

                // Only recordMode values 3 and 0 count as capture-based; every other value sends
                // false.
                boolean isCaptureBased = owner.recordMode == 3 || owner.recordMode == 0;
                // Init sends the current capture config as JSON text, the output path, the flag,
                // the settings string and two callback binders.
                encodeService.init(
                        GameCaptureImpl.inst().getCurrentCaptureConfig().toJSONObject().toString(),
                        owner.outputPath, isCaptureBased, settingsJson, new IEncoderCallback.Stub() {
                            @Override
                            public void onResult(final RecordResult recordResult) {
                                // Runs on a binder thread; the listener call is queued on the main
                                // thread, and the owner and listener are looked up again when it
                                // runs.
                                mainHandler.post(() -> {
                                    GLEncoderProxy ref = ownerRef.get();
                                    if (ref == null) {
                                        return;
                                    }
                                    if (ref.resultListener == null) {
                                        return;
                                    }
                                    ref.resultListener.onResult(recordResult);
                                });
                                // A result also unbinds right away on the binder thread, possibly
                                // before the queued listener call has run.
                                releaseService();
                            }

                            @Override
                            public void onRecordEvent(final UlienRecordEvent recordEvent) {
                                mainHandler.post(() -> {
                                    GLEncoderProxy ref = ownerRef.get();
                                    if (ref == null) {
                                        return;
                                    }
                                    if (ref.resultListener == null) {
                                        return;
                                    }
                                    ref.resultListener.onRecordEvent(recordEvent);
                                });
                            }

                            @Override
                            public void onRecordError(final UlienRecordError error) {
                                mainHandler.post(() -> {
                                    GLEncoderProxy ref = ownerRef.get();
                                    if (ref == null) {
                                        return;
                                    }
                                    if (ref.resultListener == null) {
                                        return;
                                    }
                                    ref.resultListener.onRecordError(error);
                                });
                            }

                            @Override
                            public void onCaptureEvent(final UlienCaptureEvent captureEvent) {
                                mainHandler.post(() -> {
                                    GLEncoderProxy ref = ownerRef.get();
                                    if (ref == null) {
                                        return;
                                    }
                                    if (ref.resultListener == null) {
                                        return;
                                    }
                                    ref.resultListener.onCaptureEvent(captureEvent);
                                });
                            }

                            @Override
                            public void onCaptureError(final UlienCaptureError captureError) {
                                mainHandler.post(() -> {
                                    GLEncoderProxy ref = ownerRef.get();
                                    if (ref == null) {
                                        return;
                                    }
                                    if (ref.resultListener == null) {
                                        return;
                                    }
                                    ref.resultListener.onCaptureError(captureError);
                                });
                            }
                        },
                        new ISubProcessMonitor.Stub() {
                            @Override
                            public void monitorCommonLog(String event, String data) {
                                try {
                                    // Malformed JSON or a reporting failure is swallowed, so a bad
                                    // log entry is dropped without reaching the proxy.
                                    JSONObject jsonEvent = new JSONObject(data);
                                    GameRecordEvents.fromJson(jsonEvent).report();
                                } catch (Throwable ignored) {

                                }
                            }

                            @Override
                            public void monitorEvent(String event, String eventData, String logData, String traceData) {
                                try {
                                    JSONObject jsonEvent = new JSONObject(eventData);
                                    JSONObject jsonLog = new JSONObject(logData);
                                    JSONObject jsonTrace = new JSONObject(traceData);
                                    // The event name comes from the first argument; all three
                                    // strings must parse as JSON or nothing is reported.
                                    GameRecordEvents.customEvent(event).setCategoryJson(jsonEvent).setMetricsJson(jsonLog).setExtraJson(jsonTrace).report();
                                } catch (Throwable ignored) {

                                }
                            }
                        }
                );
            } catch (Throwable throwable) {
                Logger.errorTaggedWithThrowable(TAG, "mEncodeService.init fail ", throwable);
                // An init failure is reported as an encoder-creation error, and reportError then
                // unbinds.
                reportError(UlienRecordError.ERROR_ENCODER_CREATE_FAILED, "init encoder process fail with exception" + throwable);
            }
            this.readyLatch.countDown();

            // Runs after the latch is released, so a waiting ensureServiceBound wakes before this
            // unbind.
            if (this.unbindPending) {
                this.releaseService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            GLEncoderProxy owner = ownerRef.get();
            // The error is reported while the binder is still set, so reportError can unbind. The
            // binder is cleared and the latch reset afterwards, which keeps isReady false until a
            // reconnect. With no owner or listener, no error is reported but both are still reset.
            if (owner != null && owner.resultListener != null) {
                reportError(UlienRecordError.ERROR_UNEXPECTED_ENCODING_STATUS, "encoder process has die!");
            }
            encodeService = null;
            this.readyLatch = new CountDownLatch(1);
        }
    }


    /**
     * Carries onCaptureStart's numeric values to the handler thread; the shared EGL context is not
     * included.
     */
    private static class CaptureParams {
        public CaptureParams(int eglVersion, int width, int height, int rotation, int flags) {
            this.eglVersion = eglVersion;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.flags = flags;
        }

        int eglVersion;
        int width;
        int height;
        int rotation;
        int flags;
    }

    private final String outputPath;
    private final int recordMode;
    /**
     * May be null; every delivery path checks it and skips the call when it is.
     */
    private final RecordResultListener resultListener;

    /**
     * Static and shared by all instances; bind replaces the target, so bus events reach the most
     * recently constructed proxy.
     */
    private static final WeakEventForwarder eventForwarder = new WeakEventForwarder();

    public GLEncoderProxy(String outputPath, int recordMode, RecordResultListener resultListener) {
        super("RecorderProxyThread");
        this.outputPath = outputPath;
        this.recordMode = recordMode;
        this.resultListener = resultListener;
        // Replaces the base renderer's handler with the service connection, so every glHandler
        // command below reaches handleCmd above.
        this.glHandler = new EncodeServiceConnection(this);
        EventBus.getInstance().subscribe(eventForwarder, UlienCaptureEvent.class);
        EventBus.getInstance().subscribe(eventForwarder, UlienCaptureError.class);
        eventForwarder.bind(this);
    }

    //捕获到的事件发送到GLEncodeService处理
    public void onEvent(Object event) {
        if (event instanceof UlienCaptureEvent) {
            glHandler.handler.sendCmd(IHandler.Cmd.obtain(EncodeServiceConnection.CMD_CAPTURE_EVENT, event));
        } else if (event instanceof UlienCaptureError) {
            glHandler.handler.sendCmd(IHandler.Cmd.obtain(EncodeServiceConnection.CMD_CAPTURE_ERROR, event));
        }
    }

    @Override
    public void setHardwareBuffer(HardwareBuffer hb) {
        // The buffer is handed over on the handler thread, after any commands already queued.
        glHandler.handler.sendCmd(IHandler.Cmd.obtain(EncodeServiceConnection.CMD_BIND_BUFFER, hb));
    }

    @Override
    public void onCaptureStart(EGLContext sharedEGLContext, int eglVersion, int width, int height, int rotation, int flags) {
        glHandler.handler.sendCmd(IHandler.Cmd.obtain(EncodeServiceConnection.CMD_CAPTURE_START, new CaptureParams(eglVersion, width, height, rotation, flags)));
    }

    @Override
    public void onCaptureStop() {
        // Stop is queued before release, so the service gets onCaptureStop before MSG_RELEASE is
        // handled.
        glHandler.handler.sendCmd(IHandler.Cmd.obtain(EncodeServiceConnection.CMD_CAPTURE_STOP));
        release();
    }

    @Override
    public void release() {
        // handleCmd passes this on to the base handler only when a binder exists.
        glHandler.handler.sendCmd(IHandler.Cmd.obtain(GlHandler.MSG_RELEASE));
    }

    @Override
    public void onTextureUpdated(int textureId, int width, int height, int rotation) {
        //不再使用纹理方式传递给编码进程
    }

    @Override
    public void onCaptureRecv(int textureId, int width, int height, int rotation, ParcelFileDescriptor fd) {
        //收到帧数据后通知编码服务处理
        if (glHandler.isReady()) {
            TextureFrame frame = TextureFrame.obtain(textureId, width, height, rotation, -1);
            frame.fileDescriptor = fd;
            glHandler.notifyFrameUpdated(frame);
        } else if (fd != null) {
            try {
                fd.close();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public boolean isRecording() {
        // A synchronous remote call on the caller's thread; returns false when no binder is held
        // or the call throws.
        if (((EncodeServiceConnection)glHandler).encodeService != null) {
            try {
                return ((EncodeServiceConnection)glHandler).encodeService.isRecording();
            } catch (Throwable throwable) {
                Logger.errorTaggedWithThrowable(TAG, "isRecording fail ", throwable);
            }
        }

        return false;
    }

    /**
     * Holds the proxy weakly so the bus subscription does not keep it alive; events are dropped
     * when there is no target or it has been collected.
     */
    static class WeakEventForwarder implements EventBus.Subscriber {
        WeakReference<GLEncoderProxy> target;

        @Override
        public void onEvent(Object event) {
            GLEncoderProxy t = target != null ? target.get() : null;
            if (t != null) {
                t.onEvent(event);
            }
        }

        void bind(GLEncoderProxy t) {
            // Replaces any earlier target, so one forwarder serves only one proxy at a time.
            this.target = new WeakReference<>(t);
        }
    }

}
