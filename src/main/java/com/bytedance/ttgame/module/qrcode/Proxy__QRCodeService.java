/*
 * Wraps one QRCodeService so that scanQRCode is reported to its moduleApiMonitor before and after
 * delegation. The report uses the module id "qrcode:impl:DEFAULT" and the interface, class,
 * method, parameter-type and return-type names as strings.
 */
package com.bytedance.ttgame.module.qrcode;

import android.app.Activity;

import com.bytedance.ttgame.module.qrcode.api.IQRCodeService;
import com.bytedance.ttgame.module.qrcode.api.IScanResultCallback;

public class Proxy__QRCodeService implements IQRCodeService {

    private QRCodeService proxy;

    public Proxy__QRCodeService() {
        proxy = new QRCodeService();
    }

    /**
     * Gives out the bare service; scans started through it are not reported.
     */
    public IQRCodeService getProxy () {
        return proxy;
    }

    @Override
    public void scanQRCode(Activity activity, IScanResultCallback callback) {
        proxy.moduleApiMonitor.onProxyApiEnter("qrcode:impl:DEFAULT", "com.bytedance.ttgame.module.qrcode.api.IQRCodeService", "com.bytedance.ttgame.module.qrcode.QRCodeService", "scanQRCode", new String[] {
            "android.app.Activity",
            "com.bytedance.ttgame.module.qrcode.api.IScanResultCallback"
        }, "void");
        proxy.scanQRCode(activity, callback);
        // Reached only if scanQRCode returns normally. The scan result goes to callback, not
        // through this proxy.
        proxy.moduleApiMonitor.onProxyApiExit("qrcode:impl:DEFAULT", "com.bytedance.ttgame.module.qrcode.api.IQRCodeService", "com.bytedance.ttgame.module.qrcode.QRCodeService", "scanQRCode", new String[] {
            "android.app.Activity",
            "com.bytedance.ttgame.module.qrcode.api.IScanResultCallback"
        }, "void");
    }
}
