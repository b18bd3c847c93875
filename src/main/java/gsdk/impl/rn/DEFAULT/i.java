package gsdk.impl.rn.DEFAULT;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Reading the bridge's JSON parameters. */
public class i {

    /** The text as a JSON object; an empty one when it is empty or not JSON. */
    public static JSONObject d(String text) {
        if (TextUtils.isEmpty(text)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The text's top-level members as a map of their values (strings, numbers, booleans, JSON). */
    public static Map<String, Object> b(String text) {
        Map<String, Object> map = new HashMap<>();
        JSONObject json = d(text);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    public static boolean a(String text) {
        return TextUtils.isEmpty(text);
    }

    /** Puts the text's top-level members into map as strings and returns map. */
    public static Map<String, String> a(String text, Map<String, String> map) {
        JSONObject json = d(text);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            map.put(key, value == null || value == JSONObject.NULL ? null : String.valueOf(value));
        }
        return map;
    }
}
