// Stand-in for the AppLog / device-register SDK (com.ss.android.common): the app facts the app hands the SDK (name kept as the callers spell it).
package com.ss.android.common;

import android.content.Context;

public interface a_2 {
    Context getContext();

    String getStringAppName();

    String getAppName();

    String getVersion();

    int getVersionCode();

    String getDeviceId();

    int getUpdateVersionCode();

    int getManifestVersionCode();

    String getManifestVersion();

    String getChannel();

    String getTweakedChannel();

    int getAid();

    String getAbClient();

    String getAbFeature();

    long getAbFlag();

    String getAbGroup();

    String getAbVersion();

    String getFeedbackAppKey();
}
