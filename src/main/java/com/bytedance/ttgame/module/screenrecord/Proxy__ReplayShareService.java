/*
 * Wraps a ReplayShareService created in the constructor and forwards each IReplayShareService call
 * to it, reporting entry and exit to that object's moduleApiMonitor. Each report carries a module
 * tag, the interface and implementing class names, the method name, its parameter type names and
 * its return type, so the monitor can pair an entry with its exit. getProxy returns the wrapped
 * service itself, so calls made through it bypass the reports.
 */
package com.bytedance.ttgame.module.screenrecord;

import android.app.Activity;

import com.bytedance.ttgame.module.screenrecord.api.IReplayShareService;
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback;

import java.util.ArrayList;

public class Proxy__ReplayShareService implements IReplayShareService {
    private ReplayShareService proxy;

    public Proxy__ReplayShareService() {
        // The wrapped service is created eagerly, one per wrapper, and each forwarded call reads
        // its moduleApiMonitor field.
        proxy = new ReplayShareService();
    }

    public IReplayShareService getProxy() {
        return proxy;
    }

    @Override
    public boolean shareBehindEnable() {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IReplayShareService",
                "com.bytedance.ttgame.module.screenrecord.ReplayShareService", "shareBehindEnable", new String[]{}, "boolean");
        // With no finally block, an exception from the wrapped call skips the exit report and
        // propagates to the caller.
        boolean result = proxy.shareBehindEnable();
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IReplayShareService",
                "com.bytedance.ttgame.module.screenrecord.ReplayShareService", "shareBehindEnable", new String[]{}, "boolean");
        return result;
    }

    @Override
    public void shareVideo(Activity activity, String path, String aid, String shareId, int serverId, String roleId, ArrayList hashTag, TTShareEventCallback callback) {
        // The eight type names follow the parameter order, with the raw ArrayList recorded as
        // java.util.ArrayList.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IReplayShareService",
                "com.bytedance.ttgame.module.screenrecord.ReplayShareService", "shareVideo", new String[]{"android.app.Activity", "java.lang.String", "java.lang.String", "java.lang.String", "int", "java.lang.String", "java.util.ArrayList", "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"}, "void");
        // Arguments, including the callback, are passed through untouched; the exit report marks
        // only the return of this call, not anything the callback receives.
        proxy.shareVideo(activity, path, aid, shareId, serverId, roleId, hashTag, callback);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IReplayShareService",
                "com.bytedance.ttgame.module.screenrecord.ReplayShareService", "shareVideo", new String[]{"android.app.Activity", "java.lang.String", "java.lang.String", "java.lang.String", "int", "java.lang.String", "java.util.ArrayList", "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"}, "void");
    }

    @Override
    public void shareVideoBehind(Activity activity, String path, String aid, String shareId, int serverId, String roleId, String text, ArrayList hashTag, boolean withAnchor, TTShareEventCallback callback) {
        // shareVideoBehind takes the shareVideo arguments plus text and withAnchor, so its type
        // name array has ten entries in that order.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IReplayShareService",
                "com.bytedance.ttgame.module.screenrecord.ReplayShareService", "shareVideoBehind", new String[]{"android.app.Activity", "java.lang.String", "java.lang.String", "java.lang.String", "int", "java.lang.String", "java.lang.String", "java.util.ArrayList", "boolean", "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"}, "void");
        proxy.shareVideoBehind(activity, path, aid, shareId, serverId, roleId, text, hashTag, withAnchor, callback);
        // Being void, the exit report carries no result and follows as soon as the wrapped call
        // returns.
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IReplayShareService",
                "com.bytedance.ttgame.module.screenrecord.ReplayShareService", "shareVideoBehind", new String[]{"android.app.Activity", "java.lang.String", "java.lang.String", "java.lang.String", "int", "java.lang.String", "java.lang.String", "java.util.ArrayList", "boolean", "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"}, "void");
    }
}
