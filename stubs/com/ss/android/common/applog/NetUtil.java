// Stand-in for the AppLog / device-register SDK (com.ss.android.common.applog): common query parameters of SDK requests.
package com.ss.android.common.applog;

import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.deviceregister.DeviceRegisterManager;

import java.util.HashMap;
import java.util.Map;

public final class NetUtil {
    private NetUtil() {
    }

    /** url with device_id, iid and (when needSsmix) ssmix added where the url lacks them. */
    public static String addCommonParams(String url, boolean needSsmix) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Map<String, String> ids = new HashMap<>();
        DeviceRegisterManager.getSSIDs(ids);
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        add(uri, builder, "device_id", ids.get("device_id"));
        add(uri, builder, "iid", ids.get("install_id"));
        if (needSsmix) {
            add(uri, builder, "ssmix", "a");
        }
        return builder.build().toString();
    }

    private static void add(Uri uri, Uri.Builder builder, String key, String value) {
        if (!TextUtils.isEmpty(value) && uri.getQueryParameter(key) == null) {
            builder.appendQueryParameter(key, value);
        }
    }
}
