/*
 * Fronts a ShareService created in the constructor and forwards each IShareService call to it
 * unchanged. Each call is bracketed by enter and exit reports to that service's module API
 * monitor. Every report names the module, the API interface, the implementing class, the method,
 * its parameter type names and its return type name. The exit report follows the call directly
 * with no finally, so a call that throws is reported as entered but never as exited.
 */
package com.bytedance.ttgame.module.share;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.share.api.utils.MediaCallback;

public class Proxy__ShareService implements IShareService {
    private static final String MODULE = "share:impl:DEFAULT";
    private static final String API = "com.bytedance.ttgame.module.share.api.IShareService";
    private static final String IMPL = "com.bytedance.ttgame.module.share.ShareService";
    private ShareService proxy;

    public Proxy__ShareService() {
        proxy = new ShareService();
    }

    /**
     * Hands out the inner service itself, and calls made on it skip the monitor reports.
     */
    public IShareService getProxy() {
        return proxy;
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        String[] types = {"android.app.Activity", "int", "java.lang.String[]", "int[]"};
        proxy.moduleApiMonitor.onProxyApiEnter(MODULE, API, IMPL, "onRequestPermissionsResult", types, "void");
        proxy.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        proxy.moduleApiMonitor.onProxyApiExit(MODULE, API, IMPL, "onRequestPermissionsResult", types, "void");
    }

    @Override
    public void handleShareResultOnActivityResult(int requestCode, int resultCode, Intent data) {
        String[] types = {"int", "int", "android.content.Intent"};
        proxy.moduleApiMonitor.onProxyApiEnter(MODULE, API, IMPL, "handleShareResultOnActivityResult", types, "void");
        proxy.handleShareResultOnActivityResult(requestCode, resultCode, data);
        proxy.moduleApiMonitor.onProxyApiExit(MODULE, API, IMPL, "handleShareResultOnActivityResult", types, "void");
    }

    @Override
    public Activity getShareActivity() {
        String[] types = {};
        proxy.moduleApiMonitor.onProxyApiEnter(MODULE, API, IMPL, "getShareActivity", types, "android.app.Activity");
        // The result is held until the exit report is sent, then returned as it came, null
        // included.
        Activity result = proxy.getShareActivity();
        proxy.moduleApiMonitor.onProxyApiExit(MODULE, API, IMPL, "getShareActivity", types, "android.app.Activity");
        return result;
    }

    @Override
    public void saveVideo(Activity activity, String url, MediaCallback<String> callback) {
        // The callback's type is named without its type argument, as erasure leaves it.
        String[] types = {"android.app.Activity", "java.lang.String", "com.bytedance.ttgame.module.share.api.utils.MediaCallback"};
        proxy.moduleApiMonitor.onProxyApiEnter(MODULE, API, IMPL, "saveVideo", types, "void");
        proxy.saveVideo(activity, url, callback);
        proxy.moduleApiMonitor.onProxyApiExit(MODULE, API, IMPL, "saveVideo", types, "void");
    }
}
