package com.bytedance.ttgame.module.qrcode.api;

/** Receives the text of a scanned code ("" when the scan gave no text). */
public interface IScanResultCallback {
    void onScanResult(String result);
}
