/*
 * Returns the recording notice title in Chinese when the default locale's language starts with
 * "zh", and in English otherwise.
 */
package com.bytedance.game.showmaker.impl.record.utils;

import java.util.Locale;

public class RecordTextUtils {
    public static String getRecordingTitle() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.startsWith("zh")) {
            return "屏幕录制中…";
        }
        return "Screen recording…";
    }
}
