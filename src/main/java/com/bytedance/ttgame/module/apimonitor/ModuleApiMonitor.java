package com.bytedance.ttgame.module.apimonitor;

import android.util.Log;

import java.util.Arrays;

/**
 * Records the calls into a module's service: the Proxy__ wrapper reports entering and leaving
 * each public call, the implementation each of its own calls. The records go to the log.
 */
public class ModuleApiMonitor {
    private static final String TAG = "ModuleApiMonitor";

    public void onApiEnter(String module, String api, String impl, String method, String[] params, String returnType) {
        log("api enter", module, impl, method, params, returnType);
    }

    public void onApiExit(String module, String api, String impl, String method, String[] params, String returnType) {
        log("api exit", module, impl, method, params, returnType);
    }

    public void onProxyApiEnter(String module, String api, String impl, String method, String[] params, String returnType) {
        log("proxy enter", module, impl, method, params, returnType);
    }

    public void onProxyApiExit(String module, String api, String impl, String method, String[] params, String returnType) {
        log("proxy exit", module, impl, method, params, returnType);
    }

    private static void log(String what, String module, String impl, String method, String[] params, String returnType) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, what + " " + module + " " + impl + "." + method + Arrays.toString(params) + ": " + returnType);
        }
    }
}
