/*
 * Stand-in for the game performance monitor module (GPM, not in this project): scene starts,
 * values and ends are written to the Android log.
 */
package com.bytedance.ttgame.module.gpm;

import android.util.Log;

import com.bytedance.ttgame.module.gpm.api.IGPMService;

import java.util.Map;

public class Proxy__GPMService implements IGPMService {
    private static final String TAG = "GPM";

    @Override
    public void logSceneStart(String scene, String name, Map<String, Object> params) {
        Log.i(TAG, "start " + scene + " " + name + " " + params);
    }

    @Override
    public void logSceneInfo(String scene, String name, String info, int value) {
        Log.i(TAG, "info " + scene + " " + name + " " + info + "=" + value);
    }

    @Override
    public void logSceneEnd(String scene, String name, boolean upload) {
        Log.i(TAG, "end " + scene + " " + name + " upload=" + upload);
    }
}
