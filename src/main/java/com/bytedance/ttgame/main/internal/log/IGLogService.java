package com.bytedance.ttgame.main.internal.log;

import android.util.Log;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

public interface IGLogService extends IModuleApi {
    void i(String tag, String msg);

    void d(String tag, String msg);

    /** Writes a module's header line at the given android.util.Log priority. */
    default void header(int priority, String module, String msg) {
        Log.println(priority, module, msg);
    }
}
