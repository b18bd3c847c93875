// Stand-in for the AppLog / device-register SDK (com.bytedance.common.utility): the network client the SDK sends through,
// set by the app with setDefault (name kept as the callers spell it).
package com.bytedance.common.utility;

import android.util.Pair;

import java.util.List;
import java.util.Map;

public abstract class k {
    private static volatile k sDefault;

    public static void setDefault(k client) {
        sDefault = client;
    }

    public static k getDefault() {
        return sDefault;
    }

    public abstract String get(String url, Map<String, String> parameters, a_2 options) throws Exception;

    public abstract String post(String url, List<Pair<String, String>> parameters, Map<String, String> headers,
                                a_2 options) throws Exception;

    public abstract String post(String url, byte[] data, Map<String, String> headers, a_2 options) throws Exception;

    public abstract byte[] postDataStream(String url, byte[] data, Map<String, String> headers, a_2 options)
            throws Exception;

    /** Per-request options. */
    public static class a_2 {
        public boolean addCommonParams;
    }
}
