/*
 * Static entry point for game recording. init stores the application context and initialises
 * capture, and it initialises the audio hook only when capture succeeds. getInstance then builds
 * one GameRecorderImpl lazily. Device id and host info sit in static fields that GameRecorderImpl
 * copies into GameCapture when it is constructed, so they must be set before the first getInstance
 * call to reach it. Recording itself runs through the abstract start, pause, resume, stop and
 * release methods.
 */
package com.bytedance.ttgame.record;

import android.content.Context;

import com.bytedance.gamerecord.ulien.utils.IMonitor;
import com.bytedance.gamerecord.ulien.utils.MonitorManager;
import com.bytedance.gamerecord.ulien.utils.SubprocessManager;
import com.bytedance.ttgame.audio.AudioHook;
import com.bytedance.ttgame.record.video.GameCapture;
import com.bytedance.ttgame.record.video.utils.UlienLog;

import org.json.JSONObject;

/**
 * 通过录屏录音的相关 API ，录制游戏视频
 */
public abstract class GameRecorder {

    private static final String TAG = "GameRecorder";

    /**
     * Read only when GameRecorderImpl is constructed, so a value set after getInstance has built
     * the recorder is not passed on by it.
     */
    protected static JSONObject hostInfo;
    protected static String deviceId;
    /**
     * The single instance, created lazily by getInstance; it stays null while no context has been
     * stored.
     */
    protected static GameRecorderImpl recorder;
    private static Context appContext;

    /**
     * 初始化录屏，必须初始化之后才能后续调用
     *
     * @param context appContext
     * @return true:初始化成功, false:初始化失败
     */
    public static boolean init(Context context) {
        boolean isInit = false;
        if (context != null) {
            // The context is stored before GameCapture.init runs, so even after a false return
            // getInstance can still build a recorder.
            appContext = context.getApplicationContext();
            isInit = GameCapture.init(appContext);
            if (isInit) {
                // The audio hook result is only logged; it does not change the value init returns.
                UlienLog.e(TAG, "Audio hook init result=" + AudioHook.init(appContext));
            }
        }
        return isInit;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * 获取 GameRecorder 单例.
     *
     * @return {@link GameRecorder}.
     */
    public synchronized static GameRecorder getInstance() {
        // synchronized keeps the null check and assignment together, so concurrent callers share
        // one instance; before init has stored a context this returns null.
        if (appContext != null && recorder == null) {
            recorder = new GameRecorderImpl();
        }
        return recorder;
    }

    public static void setDeviceId(String did) {
        deviceId = did;
    }

    public static void setHostInfo(JSONObject host) {
        hostInfo = host;
    }

    public static void setLogTag(String niceTag) {
        SubprocessManager.setCallbackClassName(niceTag);
    }

    /**
     * 统计监控，比如start stop 事件
     *
     * @param iMonitor 监控实现
     */
    public static void setMonitor(IMonitor iMonitor) {
        MonitorManager.getInstance().addMonitor(iMonitor);
    }

    /**
     * 启动录屏，开始视频录制
     *
     * @param config 录屏参数
     */
    public abstract void startRecording(RecordConfig2 config);

    /**
     * 暂停录屏，仅图像录制有效，音频将不中断
     */
    public abstract void pauseRecording();

    /**
     * 继续录屏，仅图像录制有效，音频将不中断
     */
    public abstract void resumeRecording();

    /**
     * 停止录屏，结束视频录制
     */
    public abstract void stopRecording();

    /**
     * 释放录屏资源
     */
    public abstract void release();

    /**
     * 当前录屏是否正在运行
     *
     * @return 是否正在录制
     */
    public abstract boolean isRecording();

}
