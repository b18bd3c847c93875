package com.bytedance.game.showmaker.api.core.lib;

/** Log sink the host injects; implementations need a public no-arg constructor (rebuilt in remote processes). */
public interface IMakerLog {
    void logI(String tag, String msg);

    void logD(String tag, String msg, Throwable tr);

    void logW(String tag, String msg, Throwable tr);

    void logE(String tag, String msg, Throwable tr);
}
