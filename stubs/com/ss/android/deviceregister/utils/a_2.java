// Stand-in for the AppLog / device-register SDK (com.ss.android.deviceregister.utils): the client-made device id, cdid (name kept as the callers spell it).
package com.ss.android.deviceregister.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class a_2 {
    private a_2() {
    }

    /** A random UUID made once and kept in the app's preferences. */
    public static synchronized String get(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_register_stand_in", Context.MODE_PRIVATE);
        String cdid = prefs.getString("cdid", null);
        if (cdid == null) {
            cdid = UUID.randomUUID().toString();
            prefs.edit().putString("cdid", cdid).apply();
        }
        return cdid;
    }
}
