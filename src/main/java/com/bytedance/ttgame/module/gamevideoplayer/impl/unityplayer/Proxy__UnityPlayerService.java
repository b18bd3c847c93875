/*
 * Wraps a single UnityPlayerService so that each call is reported to that service's
 * moduleApiMonitor on entry and on exit.
 */
package com.bytedance.ttgame.module.gamevideoplayer.impl.unityplayer;

import com.bytedance.ttgame.module.gamevideoplayer.api.unityplayer.IUnityPlayerService;

public class Proxy__UnityPlayerService implements IUnityPlayerService {
    /**
     * These three strings match the constants in UnityPlayerService's companion, so proxy-level
     * and inner events carry the same module, interface and implementation names; change both
     * together.
     */
    private static final String MODULE = "gamevideoplayer:impl:unityplayer";
    private static final String API = "com.bytedance.ttgame.module.gamevideoplayer.api.unityplayer.IUnityPlayerService";
    private static final String IMPL = "com.bytedance.ttgame.module.gamevideoplayer.impl.unityplayer.UnityPlayerService";

    private UnityPlayerService proxy;

    public Proxy__UnityPlayerService() {
        proxy = new UnityPlayerService();
    }

    /**
     * Calls on the returned instance skip the onProxyApi events here, but they still emit the
     * service's own onApiEnter and onApiExit.
     */
    public IUnityPlayerService getProxy() {
        return proxy;
    }

    @Override
    public int getPlayerVersion(String graphicsApi) {
        // One call through the proxy gives four monitor events in order: proxy enter, the
        // service's own enter, its exit, then proxy exit. If the inner call throws, the proxy exit
        // is not sent.
        proxy.moduleApiMonitor.onProxyApiEnter(MODULE, API, IMPL, "getPlayerVersion", new String[] {"java.lang.String"}, "int");
        int result = proxy.getPlayerVersion(graphicsApi);
        proxy.moduleApiMonitor.onProxyApiExit(MODULE, API, IMPL, "getPlayerVersion", new String[] {"java.lang.String"}, "int");
        return result;
    }

    @Override
    public boolean isUnityPlayerMultiprocessEnable() {
        proxy.moduleApiMonitor.onProxyApiEnter(MODULE, API, IMPL, "isUnityPlayerMultiprocessEnable", new String[] {}, "boolean");
        boolean result = proxy.isUnityPlayerMultiprocessEnable();
        proxy.moduleApiMonitor.onProxyApiExit(MODULE, API, IMPL, "isUnityPlayerMultiprocessEnable", new String[] {}, "boolean");
        return result;
    }
}
