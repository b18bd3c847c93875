package com.bytedance.ttgame.sdk.module.utils;

import java.util.Locale;

/** Region helpers of the international SDK. */
public final class I18nUtils {
    private I18nUtils() {
    }

    /** Whether the device is set to a North American region (United States or Canada). */
    public static boolean isAmerica() {
        String country = Locale.getDefault().getCountry();
        return "US".equals(country) || "CA".equals(country);
    }
}
