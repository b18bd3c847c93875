package com.bytedance.ttgame.module.qrcode;

import android.app.Activity;

import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor;
import com.bytedance.ttgame.module.qrcode.api.IQRCodeService;
import com.bytedance.ttgame.module.qrcode.api.IScanResultCallback;

import gsdk.impl.qrcode.DEFAULT.QrCodeScanDialog;

/** Shows the full-screen scan dialog; the scanned text goes to the callback, on an SDK executor thread. */
public class QRCodeService implements IQRCodeService {

    public final ModuleApiMonitor moduleApiMonitor = new ModuleApiMonitor();

    @Override
    public void scanQRCode(Activity activity, IScanResultCallback callback) {
        moduleApiMonitor.onApiEnter("qrcode:impl:DEFAULT", IQRCodeService.class.getName(), QRCodeService.class.getName(), "scanQRCode", new String[]{Activity.class.getName(), IScanResultCallback.class.getName()}, "void");
        // The game may call from its own thread; the dialog lives on the UI thread.
        activity.runOnUiThread(() -> new QrCodeScanDialog(activity, text -> {
            if (callback != null) {
                callback.onScanResult(text);
            }
            return kotlin.Unit.INSTANCE;
        }).show());
        moduleApiMonitor.onApiExit("qrcode:impl:DEFAULT", IQRCodeService.class.getName(), QRCodeService.class.getName(), "scanQRCode", new String[]{Activity.class.getName(), IScanResultCallback.class.getName()}, "void");
    }
}
