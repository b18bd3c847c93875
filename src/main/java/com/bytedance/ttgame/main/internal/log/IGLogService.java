package com.bytedance.ttgame.main.internal.log;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

public interface IGLogService extends IModuleApi {
    void i(String tag, String msg);

    void d(String tag, String msg);
}
