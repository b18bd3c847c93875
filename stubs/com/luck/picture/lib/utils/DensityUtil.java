/* Stand-in for the PictureSelector fork (not served; the served v3 lacks the fork's API): dp to px. */
package com.luck.picture.lib.utils;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
