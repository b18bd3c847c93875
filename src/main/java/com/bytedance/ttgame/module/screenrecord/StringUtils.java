/*
 * Converts between a String map and a JSON object string using org.json, dropping each entry whose
 * key or value is null or empty.
 */
package com.bytedance.ttgame.module.screenrecord;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class StringUtils {
    //isEmpty
    public static boolean isEmpty(String s) {
        return s == null ? true : (s.length() == 0 ? true : false);
    }

    //map转String
    public static String mapToString(Map<String, String> map) {
        // A null map gives null while an empty map gives "{}"; any JSON error also gives null.
        if (null == map) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            for (String key : map.keySet()) {
                String value = map.get(key);
                if (!isEmpty(key) && !isEmpty(value)) {
                    json.put(key, value);
                }
            }
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }

    //String转map
    public static Map<String, String> stringToMap(String jsonStr, Map<String, String> map) {
        // Entries go into the caller's map, which is also the return value, and keys already
        // present are overwritten.
        if (isEmpty(jsonStr) || null == map) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> keys = jsonObject.keys();
            String key;
            String value;
            while (keys.hasNext()) {
                key = keys.next();
                // Android's org.json getString coerces non-string values to text, so {"a":1}
                // stores "1".
                value = jsonObject.getString(key);
                if (!isEmpty(key) && !isEmpty(value)) {
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
        }
        // A parse error is swallowed, so the map comes back with whatever entries were added
        // before it.
        return map;
    }
}
