// Stand-in for the AppLog / device-register SDK (com.bytedance.common.utility): screen facts (name kept as the callers spell it).
package com.bytedance.common.utility;

import android.content.Context;
import android.util.DisplayMetrics;

public final class p {
    private p() {
    }

    /** "heightxwidth" of the display in pixels, larger side first. */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int big = Math.max(metrics.widthPixels, metrics.heightPixels);
        int small = Math.min(metrics.widthPixels, metrics.heightPixels);
        return big + "x" + small;
    }

    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
