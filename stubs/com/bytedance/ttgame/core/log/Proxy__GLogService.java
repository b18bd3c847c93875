/* Stand-in for the SDK core's log service (ALog, not in this project): writes to the Android log. */
package com.bytedance.ttgame.core.log;

import android.util.Log;

import com.bytedance.ttgame.main.internal.log.IGLogService;

public class Proxy__GLogService implements IGLogService {
    @Override public void i(String tag, String msg) { Log.i(tag, msg); }
    @Override public void d(String tag, String msg) { Log.d(tag, msg); }
}
