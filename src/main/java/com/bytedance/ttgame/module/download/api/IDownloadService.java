package com.bytedance.ttgame.module.download.api;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

/** The SDK's download module: a task per download config. */
public interface IDownloadService extends IModuleApi {
    IDownloadTask obtainDownloadTask(DownloadConfig config);
}
