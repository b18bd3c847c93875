/*
 * Puts monitoring around a single PlayerPreloadService. Each of the five IPlayerPreloadService
 * methods calls onProxyApiEnter on the service's moduleApiMonitor, forwards its arguments
 * unchanged to the service, then calls onProxyApiExit with the same descriptor and returns
 * whatever the service returned. The descriptor is fixed text: the module id
 * "gamevideoplayer:impl:preload", the interface and implementation class names, the method name,
 * the parameter type names in declaration order and the return type name. The proxy keeps no state
 * beyond the wrapped instance, so any call order or null handling is whatever PlayerPreloadService
 * itself imposes.
 */
package com.bytedance.ttgame.module.gamevideoplayer.impl.preload;

import android.content.Context;

import com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService;
import com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPreloadCallback;

import java.io.File;

public class Proxy__PlayerPreloadService implements IPlayerPreloadService {

    /**
     * Built once by the constructor and never replaced. The monitor hooks read moduleApiMonitor
     * from this same object, so that field must be non-null before any method here runs.
     */
    private PlayerPreloadService proxy;

    public Proxy__PlayerPreloadService() {
        proxy = new PlayerPreloadService();
    }

    /**
     * Returns the unwrapped service, so callers using it bypass both hooks.
     */
    public IPlayerPreloadService getProxy () {
        return proxy;
    }

    @Override
    public void clearPreloadCache(Context context, int type) {
        proxy.moduleApiMonitor.onProxyApiEnter("gamevideoplayer:impl:preload", "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService", "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService", "clearPreloadCache", new String[] {
            "android.content.Context",
            "int"
        }, "void");
        // No try/finally surrounds the delegate, so if it throws, the exit hook is skipped and the
        // exception reaches the caller directly.
        proxy.clearPreloadCache(context, type);
        proxy.moduleApiMonitor.onProxyApiExit("gamevideoplayer:impl:preload", "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService", "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService", "clearPreloadCache", new String[] {
            "android.content.Context",
            "int"
        }, "void");
    }

    @Override
    public float getPreloadProgress(Context context, int type, String url) {
        proxy.moduleApiMonitor.onProxyApiEnter("gamevideoplayer:impl:preload", "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService", "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService", "getPreloadProgress", new String[] {
            "android.content.Context",
            "int",
            "java.lang.String"
        }, "float");
        // Held in a local so the exit hook can run between the delegate returning and the value
        // going back to the caller.
        float result;
        result = proxy.getPreloadProgress(context, type, url);
        proxy.moduleApiMonitor.onProxyApiExit("gamevideoplayer:impl:preload", "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService", "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService", "getPreloadProgress", new String[] {
            "android.content.Context",
            "int",
            "java.lang.String"
        }, "float");
        return result;
    }

    @Override
    public File getVideoLocalFile(Context context, int type, String url) {
        proxy.moduleApiMonitor.onProxyApiEnter("gamevideoplayer:impl:preload", "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService", "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService", "getVideoLocalFile", new String[] {
            "android.content.Context",
            "int",
            "java.lang.String"
        }, "java.io.File");
        // The File comes back exactly as the service produced it, including null if the service
        // returns null; the proxy adds no check.
        File result;
        result = proxy.getVideoLocalFile(context, type, url);
        proxy.moduleApiMonitor.onProxyApiExit("gamevideoplayer:impl:preload", "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService", "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService", "getVideoLocalFile", new String[] {
            "android.content.Context",
            "int",
            "java.lang.String"
        }, "java.io.File");
        return result;
    }

    @Override
    public void initPreloadService(Context context, int type) {
        // The parameter type strings are kept in step with the real signature by hand. Changing
        // this method's parameters means editing both string arrays as well.
        proxy.moduleApiMonitor.onProxyApiEnter("gamevideoplayer:impl:preload", "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService", "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService", "initPreloadService", new String[] {
            "android.content.Context",
            "int"
        }, "void");
        proxy.initPreloadService(context, type);
        proxy.moduleApiMonitor.onProxyApiExit("gamevideoplayer:impl:preload", "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService", "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService", "initPreloadService", new String[] {
            "android.content.Context",
            "int"
        }, "void");
    }

    @Override
    public void preloadVideo(Context context, int type, String url, IPreloadCallback callback) {
        proxy.moduleApiMonitor.onProxyApiEnter("gamevideoplayer:impl:preload", "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService", "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService", "preloadVideo", new String[] {
            "android.content.Context",
            "int",
            "java.lang.String",
            "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPreloadCallback"
        }, "void");
        // onProxyApiExit marks only the return of preloadVideo, not any later use of callback by
        // the service.
        proxy.preloadVideo(context, type, url, callback);
        proxy.moduleApiMonitor.onProxyApiExit("gamevideoplayer:impl:preload", "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService", "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.PlayerPreloadService", "preloadVideo", new String[] {
            "android.content.Context",
            "int",
            "java.lang.String",
            "com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPreloadCallback"
        }, "void");
    }
}
