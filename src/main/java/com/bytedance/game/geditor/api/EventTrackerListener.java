/*
 * Callback through which the editor reports a named event with three JSON payloads.
 */
package com.bytedance.game.geditor.api;

import org.json.JSONObject;

public interface EventTrackerListener {


    void onEvent(String eventName,
                 JSONObject params,
                 JSONObject extra,
                 JSONObject metric);
}
