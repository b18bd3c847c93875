/*
 * Forwards initTiktokShareModule to a TiktokShareService made in the constructor. It reports entry
 * and exit to that service's API monitor under module share:impl:tiktok, with no parameter types
 * and a void return. getProxy returns the inner service, whose calls are not reported.
 */
package com.bytedance.ttgame.module.share;

public class Proxy__TiktokShareService implements ITiktokShareService {
    private TiktokShareService proxy;

    public Proxy__TiktokShareService() {
        proxy = new TiktokShareService();
    }

    public ITiktokShareService getProxy() {
        return proxy;
    }

    @Override
    public void initTiktokShareModule() {
        proxy.moduleApiMonitor.onProxyApiEnter("share:impl:tiktok", "com.bytedance.ttgame.module.share.ITiktokShareService",
                "com.bytedance.ttgame.module.share.TiktokShareService", "initTiktokShareModule", new String[]{}, "void");
        proxy.initTiktokShareModule();
        proxy.moduleApiMonitor.onProxyApiExit("share:impl:tiktok", "com.bytedance.ttgame.module.share.ITiktokShareService",
                "com.bytedance.ttgame.module.share.TiktokShareService", "initTiktokShareModule", new String[]{}, "void");
    }
}
