/*
 * Wraps a single NativePlayerService so that each createFloatingPlayer call is reported to that
 * service's moduleApiMonitor on entry and on exit. Each report carries the module id, the
 * interface and implementation class names, the method name, the parameter type names and the
 * return type name as plain strings.
 */
package com.bytedance.ttgame.module.gamevideoplayer.impl.nativeplayer;

import android.app.Activity;

import com.bytedance.ttgame.module.gamevideoplayer.api.nativeplayer.IFloatingPlayer;
import com.bytedance.ttgame.module.gamevideoplayer.api.nativeplayer.INativePlayerService;

public class Proxy__NativePlayerService implements INativePlayerService {

    /**
     * Created once in the constructor and never reassigned, so every call goes to the same
     * instance.
     */
    private NativePlayerService proxy;

    public Proxy__NativePlayerService() {
        proxy = new NativePlayerService();
    }

    /**
     * Hands back the wrapped service itself, so calls made through it skip both monitor hooks.
     */
    public INativePlayerService getProxy () {
        return proxy;
    }

    @Override
    public IFloatingPlayer createFloatingPlayer(int type, Activity activity, int windowInitialX, int windowInitialY) {
        proxy.moduleApiMonitor.onProxyApiEnter("gamevideoplayer:impl:nativeplayer", "com.bytedance.ttgame.module.gamevideoplayer.api.nativeplayer.INativePlayerService", "com.bytedance.ttgame.module.gamevideoplayer.impl.nativeplayer.NativePlayerService", "createFloatingPlayer", new String[] {
            "int",
            "android.app.Activity",
            "int",
            "int"
        }, "com.bytedance.ttgame.module.gamevideoplayer.api.nativeplayer.IFloatingPlayer");
        IFloatingPlayer result;
        // Exit is reported only after the delegate returns; if it throws, onProxyApiExit is never
        // reached.
        result = proxy.createFloatingPlayer(type, activity, windowInitialX, windowInitialY);
        proxy.moduleApiMonitor.onProxyApiExit("gamevideoplayer:impl:nativeplayer", "com.bytedance.ttgame.module.gamevideoplayer.api.nativeplayer.INativePlayerService", "com.bytedance.ttgame.module.gamevideoplayer.impl.nativeplayer.NativePlayerService", "createFloatingPlayer", new String[] {
            "int",
            "android.app.Activity",
            "int",
            "int"
        }, "com.bytedance.ttgame.module.gamevideoplayer.api.nativeplayer.IFloatingPlayer");
        return result;
    }
}
