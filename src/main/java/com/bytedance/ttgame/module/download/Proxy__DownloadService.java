/*
 * Forwards obtainDownloadTask to a DownloadService it creates in its own constructor, and brackets
 * that call with enter and exit events on the inner service's moduleApiMonitor. Each event names
 * the module key, interface, implementation, method, parameter types and return type as strings.
 * getProxy hands out that same inner instance.
 */
package com.bytedance.ttgame.module.download;

import com.bytedance.ttgame.module.download.api.DownloadConfig;
import com.bytedance.ttgame.module.download.api.IDownloadService;
import com.bytedance.ttgame.module.download.api.IDownloadTask;

/**
 * Wraps DownloadService and reports every interface call to moduleApiMonitor on entry and exit.
 */
public class Proxy__DownloadService implements IDownloadService {
    /**
     * Made once per proxy and never replaced; both monitor calls read its moduleApiMonitor field.
     */
    private DownloadService proxy;

    public Proxy__DownloadService() {
        proxy = new DownloadService();
    }

    /**
     * Calls on the returned instance bypass the monitor events.
     */
    public IDownloadService getProxy() {
        return proxy;
    }

    @Override
    public IDownloadTask obtainDownloadTask(DownloadConfig config) {
        proxy.moduleApiMonitor.onProxyApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService",
                "com.bytedance.ttgame.module.download.DownloadService", "obtainDownloadTask", new String[]{"com.bytedance.ttgame.module.download.api.DownloadConfig"}, "com.bytedance.ttgame.module.download.api.IDownloadTask");
        // If this call throws, the exception passes out unchanged and the exit event is never
        // sent.
        IDownloadTask result = proxy.obtainDownloadTask(config);
        proxy.moduleApiMonitor.onProxyApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService",
                "com.bytedance.ttgame.module.download.DownloadService", "obtainDownloadTask", new String[]{"com.bytedance.ttgame.module.download.api.DownloadConfig"}, "com.bytedance.ttgame.module.download.api.IDownloadTask");
        return result;
    }
}
