package com.bytedance.ttgame.module.apimonitor;

import android.util.Log;

import java.util.Arrays;

/**
 * Records a module's API calls: each service holds one, its methods report entry and exit, and its
 * Proxy__ wrapper reports the calls made through the public interface. Records go to the log.
 */
public class ModuleApiMonitor {
    private static final String TAG = "ModuleApiMonitor";

    public void onApiEnter(String module, String api, String impl, String method, String[] paramTypes, String returnType) {
        record("enter", module, impl, method, paramTypes, returnType);
    }

    public void onApiExit(String module, String api, String impl, String method, String[] paramTypes, String returnType) {
        record("exit", module, impl, method, paramTypes, returnType);
    }

    public void onProxyApiEnter(String module, String api, String impl, String method, String[] paramTypes, String returnType) {
        record("proxy enter", module, api, method, paramTypes, returnType);
    }

    public void onProxyApiExit(String module, String api, String impl, String method, String[] paramTypes, String returnType) {
        record("proxy exit", module, api, method, paramTypes, returnType);
    }

    private static void record(String what, String module, String type, String method, String[] paramTypes, String returnType) {
        Log.d(TAG, what + " [" + module + "] " + returnType + " " + type + "." + method + Arrays.toString(paramTypes));
    }
}
