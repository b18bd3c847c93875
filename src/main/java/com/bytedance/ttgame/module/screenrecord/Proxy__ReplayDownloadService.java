/*
 * Wraps a ReplayDownloadService created in the constructor and forwards each
 * IReplayDownloadService call to it, reporting entry and exit to that object's moduleApiMonitor.
 * Each report names a module tag, the interface, the implementing class, the method, its parameter
 * type names and its return type name, so the monitor can pair an entry with its exit. getProxy
 * returns the wrapped service itself, so calls made through it bypass the reports.
 */
package com.bytedance.ttgame.module.screenrecord;

import android.content.Context;

import com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService;
import com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler;
import com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo;

public class Proxy__ReplayDownloadService implements IReplayDownloadService {
    private ReplayDownloadService proxy;

    public Proxy__ReplayDownloadService() {
        // The wrapped service is created eagerly, one per wrapper, and every forwarded call reads
        // its moduleApiMonitor field.
        proxy = new ReplayDownloadService();
    }

    public IReplayDownloadService getProxy() {
        return proxy;
    }

    @Override
    public boolean isSupportDownload() {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService",
                "com.bytedance.ttgame.module.screenrecord.ReplayDownloadService", "isSupportDownload", new String[]{}, "boolean");
        // There is no finally block, so if the wrapped call throws, onProxyApiExit is skipped and
        // the exception reaches the caller.
        boolean result = proxy.isSupportDownload();
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService",
                "com.bytedance.ttgame.module.screenrecord.ReplayDownloadService", "isSupportDownload", new String[]{}, "boolean");
        return result;
    }

    @Override
    public IVideoDownloadHandler obtainHandler(Context context, String url, String coverUrl, VideoFileInfo videoFileInfo, boolean innerResDownload) {
        // The type name array lists the five parameters in declaration order and must be kept in
        // step with the signature by hand.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService",
                "com.bytedance.ttgame.module.screenrecord.ReplayDownloadService", "obtainHandler", new String[]{"android.content.Context", "java.lang.String", "java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo", "boolean"}, "com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler");
        IVideoDownloadHandler result = proxy.obtainHandler(context, url, coverUrl, videoFileInfo, innerResDownload);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService",
                "com.bytedance.ttgame.module.screenrecord.ReplayDownloadService", "obtainHandler", new String[]{"android.content.Context", "java.lang.String", "java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo", "boolean"}, "com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler");
        // The handler is passed back unchanged, so whether it can be null is decided by the
        // wrapped service.
        return result;
    }
}
