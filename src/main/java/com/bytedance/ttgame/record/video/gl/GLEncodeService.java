/*
 * Bound Android service that exposes IGLEncodeService over Binder, so another process can drive a
 * GlHardwareBufferRecorder. init must come first: it loads settings from JSON, opens the shared
 * muxer for the output path, initializes GameCapture and builds the recorder with a forwarder that
 * reports back through IEncoderCallback. Until init runs, the frame and state methods do nothing
 * or return defaults (-1, false), while capture events and errors are posted to the local EventBus
 * either way. Binding and unbinding toggle the SubprocessManager active flag.
 */
package com.bytedance.ttgame.record.video.gl;

import android.app.Service;
import android.content.Intent;
import android.hardware.HardwareBuffer;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.bytedance.gamerecord.ulien.common.MuxerManager;
import com.bytedance.gamerecord.ulien.utils.EventBus;
import com.bytedance.gamerecord.ulien.utils.SubprocessManager;
import com.bytedance.ttgame.record.video.GameCapture;
import com.bytedance.ttgame.record.video.IEncoderCallback;
import com.bytedance.ttgame.record.video.IGLEncodeService;
import com.bytedance.ttgame.record.video.ISubProcessMonitor;
import com.bytedance.ttgame.record.video.RecordResult;
import com.bytedance.ttgame.record.video.SettingsManager;
import com.bytedance.ttgame.record.video.UlienError;
import com.bytedance.ttgame.record.video.UlienEvent;
import com.bytedance.ttgame.record.video.base.UlienCaptureError;
import com.bytedance.ttgame.record.video.base.UlienCaptureEvent;
import com.bytedance.ttgame.record.video.codec.UlienRecordError;
import com.bytedance.ttgame.record.video.codec.UlienRecordEvent;
import com.bytedance.ttgame.record.video.multiprocess.SubProcessMonitorProxy;

import java.io.IOException;

import org.json.JSONObject;

public class GLEncodeService extends Service {
    private final static String TAG = "GLEncodeService";
    /**
     * Null until init; each init call replaces it with a new recorder.
     */
    private GlHardwareBufferRecorder mGLEncoder;
    private final IGLEncodeService.Stub mStub = new IGLEncodeService.Stub() {
        @Override
        public void init(String encoderSettings, String outputPath, boolean gameScene, String settingsJson, IEncoderCallback callback, ISubProcessMonitor subProcessMonitor) {
            try {
                JSONObject jsonObject = new JSONObject(settingsJson);
                // setEnableSingleProcessCodec runs only if parsing succeeds; parse errors are
                // printed and init carries on.
                SettingsManager.parseJSON(jsonObject);
                SettingsManager.setEnableSingleProcessCodec(true);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            try {
                // Called for its side effect of creating the muxer for this path; an IOException
                // is printed and init continues.
                MuxerManager.getOrCreateAvMuxer(outputPath, true, gameScene);
            } catch (IOException e) {
                e.printStackTrace();
            }
            GameCapture.init(GLEncodeService.this);
            mGLEncoder = new GlHardwareBufferRecorder();
            mGLEncoder.setup(encoderSettings, outputPath, new RecordResultForwarder(callback));
            SubProcessMonitorProxy.getInstance().setMonitor(subProcessMonitor);
        }

        @Override
        public void bindHardwareBuffer(HardwareBuffer buffer) {
            if (mGLEncoder != null) {
                mGLEncoder.setHardwareBuffer(buffer);
            }
        }

        @Override
        public void onCaptureStart(int eglVersion, int width, int height, int rotation, int flags) {
            if (mGLEncoder != null) {
                mGLEncoder.onCaptureStart(null, eglVersion, width, height, rotation, flags);
            }
        }

        @Override
        public long onCaptureRecv(int textureId, int width, int height, int rotation, long timestampNs, long renderTimeNs, ParcelFileDescriptor fence) {
            if (mGLEncoder != null) {
                // Returns the recorder's result, or -1 when init has not run.
                return mGLEncoder.submitFrame(textureId, width, height, rotation, timestampNs, renderTimeNs, fence);
            }
            return -1;
        }

        @Override
        public void onCaptureStop() {
            if (mGLEncoder != null) {
                mGLEncoder.onCaptureStop();
            }
        }

        @Override
        public boolean isRecording() {
            if (mGLEncoder != null) {
                return mGLEncoder.isRecording();
            }
            return false;
        }

        @Override
        public void handleCaptureEvent(UlienCaptureEvent event) {
            EventBus.getInstance().post(event);
        }

        @Override
        public void handleCaptureError(UlienCaptureError error) {
            EventBus.getInstance().post(error);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // An optional extra names a callback class that SubprocessManager invokes with this
        // service before the binder is returned.
        String callbackClassName = intent.getStringExtra("subprocess_callback");
        if (callbackClassName != null) {
            SubprocessManager.setCallbackClassName(callbackClassName);
            SubprocessManager.invokeCallback(GLEncodeService.this);
        }

        // Called only for its side effect; the instance is discarded here and later given the
        // monitor in init.
        SubProcessMonitorProxy.getInstance();

        SubprocessManager.setSubprocessActive(true);

        return mStub;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SubprocessManager.setSubprocessActive(false);
        return super.onUnbind(intent);
    }

    /**
     * Routes recorder output across Binder by runtime type; events and errors of other types are
     * dropped.
     */
    private static class RecordResultForwarder implements RecordResultListener {
        private final IEncoderCallback callback;

        public RecordResultForwarder(IEncoderCallback callback) {
            this.callback = callback;
        }

        @Override
        public void dispatchEvent(UlienEvent event) {
            if (event instanceof UlienRecordEvent) {
                try {
                    callback.onRecordEvent((UlienRecordEvent) event);
                } catch (RemoteException e) {
                    // A RemoteException, for example after the client process has gone, is printed
                    // rather than rethrown, so the recorder keeps running.
                    e.printStackTrace();
                }
            } else if (event instanceof UlienCaptureEvent) {
                try {
                    callback.onCaptureEvent((UlienCaptureEvent) event);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void dispatchError(UlienError error) {
            if (error instanceof UlienRecordError) {
                try {
                    callback.onRecordError((UlienRecordError) error);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if (error instanceof UlienCaptureError) {
                try {
                    callback.onCaptureError((UlienCaptureError) error);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onResult(RecordResult result) {
            try {
                callback.onResult(result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
