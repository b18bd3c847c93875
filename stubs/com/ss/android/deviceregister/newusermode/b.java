// Stand-in for the AppLog / device-register SDK (com.ss.android.deviceregister.newusermode): the new-user mode, never on here
// (DeviceRegisterManager.isNewUserMode is false), so it adds no parameters.
package com.ss.android.deviceregister.newusermode;

import android.content.Context;

import java.util.Map;

public final class b {
    private static final b INSTANCE = new b();

    private b() {
    }

    public static b getInstance(Context context) {
        return INSTANCE;
    }

    public void mapCustomParams(Map<String, String> params) {
    }
}
