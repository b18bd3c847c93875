// Stand-in for the AppLog / device-register SDK (com.ss.android.common.applog): the event log. Events are kept in
// memory (the last 1000) and written to the Android log under the tag "AppLog"; nothing is uploaded.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class AppLog {
    private static final int MAX_KEPT = 1000;
    private static final LinkedList<String> events = new LinkedList<>();

    private AppLog() {
    }

    /** A v1 event, kept as "misc <type> <params>". */
    public static void recordMiscLog(Context context, String logType, JSONObject params) {
        keep("misc " + logType + " " + params);
    }

    /** A v3 event, kept as "v3 <event> <params>". */
    public static void onEventV3(String event, JSONObject params) {
        keep("v3 " + event + " " + params);
    }

    /** The kept events, oldest first. */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static void keep(String line) {
        synchronized (events) {
            events.add(line);
            if (events.size() > MAX_KEPT) {
                events.removeFirst();
            }
        }
        Log.i("AppLog", line);
    }
}
