package com.bytedance.ttgame.main.internal.log;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

/** The SDK's log. */
public interface IGLogService extends IModuleApi {

    /** Writes a module's header line at the given android.util.Log priority. */
    void header(int priority, String module, String msg);

    void d(String tag, String msg);
}
