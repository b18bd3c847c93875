// Stand-in for the AppLog / device-register SDK (com.ss.android.deviceregister): starts device registration.
package com.ss.android.deviceregister;

import android.content.Context;

public final class DeviceRegisterInitiator {
    private DeviceRegisterInitiator() {
    }

    /** Starts registration with the context, URLs and channel set on DeviceRegisterManager; the flags are not used here. */
    public static void init(Context context, boolean isLocalTest, Object config, boolean a, boolean b, boolean c,
                            boolean d) {
        DeviceRegisterManager.start(context);
    }
}
