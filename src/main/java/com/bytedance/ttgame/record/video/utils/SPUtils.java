/*
 * Saves and reads the frame rate of the last recording in a private shared-preferences file.
 */
package com.bytedance.ttgame.record.video.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @desc : 用于在本地保存下一些录屏相关信息，比如上一次录屏的帧率
 */
public class SPUtils {


    public static final String KEY_LAST_RECORD_FRAME_RATE = "last_record_frame_rate";
    private static final String PREF_NAME = "recorder_opt";

    public static void saveLastFrameRate(Context context, int frameRate){
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply writes in the background, so the caller gets no result if the write fails.
        sp.edit().putInt(KEY_LAST_RECORD_FRAME_RATE, frameRate).apply();
    }

    public static int getLastFrameRate(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns -1 when no frame rate has been saved yet.
        int lastFrame = sp.getInt(KEY_LAST_RECORD_FRAME_RATE, -1);
        return lastFrame;
    }

}
