package com.bytedance.ttgame.record.video;

import android.content.Context;

import com.bytedance.gamerecord.ulien.utils.MonitorManager;
import com.bytedance.ttgame.record.video.base.LibsLoader;
import com.bytedance.ttgame.record.video.patch.PatchBuildConfig;
import com.bytedance.ttgame.record.video.utils.UlienLog;

import org.json.JSONObject;

/**
 * Capture of the game's frames. The game's render hook calls in on its render thread; the
 * consumers given to startCapture receive the captured textures.
 */
public abstract class GameCapture {
    private static final String TAG = "GameCapture";
    /** The recorder's native library (render-thread command queue). */
    static final String NATIVE_LIBRARY = "ulien";

    protected static Context appContext;
    protected static String deviceId;
    protected static JSONObject hostInfo;
    private static boolean libraryLoaded;

    /** Keeps the application context and loads the native library; false without a context. */
    public static synchronized boolean init(Context context) {
        if (context == null) {
            return false;
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        if (!libraryLoaded) {
            libraryLoaded = LibsLoader.loadLibrary(NATIVE_LIBRARY);
            UlienLog.i(TAG, "load " + NATIVE_LIBRARY + ": " + libraryLoaded);
        }
        return true;
    }

    public static void setDeviceId(String did) {
        deviceId = did;
    }

    public static void setHostInfo(JSONObject host) {
        hostInfo = host;
    }

    /** Sets up telemetry and the render hook, once, and returns the capture. */
    public static synchronized GameCapture create(Context context) {
        if (appContext == null) {
            init(context);
        }
        GameCaptureImpl capture = GameCaptureImpl.inst();
        if (capture.installHook()) {
            MonitorManager.getInstance().init(appContext, deviceId, String.valueOf(PatchBuildConfig.VERSION_CODE),
                    PatchBuildConfig.VERSION_NAME, hostInfo);
        }
        return capture;
    }

    public static GameCapture inst() {
        return GameCaptureImpl.inst();
    }

    public Context getAppContext() {
        return appContext;
    }

    public abstract void startCapture(CaptureConfig config, CaptureConsumer consumer);

    public abstract void stopCapture(CaptureConsumer consumer);

    public abstract void pauseCapture();

    public abstract void resumeCapture();

    public abstract boolean isStopped();
}
