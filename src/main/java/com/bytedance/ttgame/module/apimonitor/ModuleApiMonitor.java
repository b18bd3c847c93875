/*
 * Traces calls into module APIs. Each of the four hooks passes a phase label, the module, the
 * implementation class, the method and the parameter types to one logger. The logger writes a
 * verbose line only when verbose logging is enabled for its tag. The api and returnType arguments
 * are accepted but never logged.
 */
package com.bytedance.ttgame.module.apimonitor;

import android.util.Log;

import java.util.Arrays;

/** Records entry to and exit from a module's API methods, for the service and its proxy. */
public class ModuleApiMonitor {
    private static final String TAG = "ModuleApiMonitor";

    public void onApiEnter(String module, String api, String impl, String method, String[] paramTypes, String returnType) {
        log("enter", module, impl, method, paramTypes);
    }

    public void onApiExit(String module, String api, String impl, String method, String[] paramTypes, String returnType) {
        log("exit", module, impl, method, paramTypes);
    }

    public void onProxyApiEnter(String module, String api, String impl, String method, String[] paramTypes, String returnType) {
        log("proxy enter", module, impl, method, paramTypes);
    }

    public void onProxyApiExit(String module, String api, String impl, String method, String[] paramTypes, String returnType) {
        log("proxy exit", module, impl, method, paramTypes);
    }

    /**
     * Example: "enter", module m, impl a.B, method run and types {int} give "enter m
     * a.B.run[int]". The isLoggable check skips building the string entirely when verbose logging
     * is off.
     */
    private static void log(String what, String module, String impl, String method, String[] paramTypes) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, what + " " + module + " " + impl + "." + method + Arrays.toString(paramTypes));
        }
    }
}
