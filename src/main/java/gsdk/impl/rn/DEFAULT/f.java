package gsdk.impl.rn.DEFAULT;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/** JSON building for the bridge's answers. */
public class f {
    private static final Gson GSON = new Gson();

    /** Puts value under key; a value JSON cannot hold is left out. */
    public static void a(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // left out
        }
    }

    /** The list as a JSON array: maps as objects, other beans by their fields. */
    public static JSONArray a(List<?> list) {
        JSONArray array = new JSONArray();
        if (list == null) {
            return array;
        }
        for (Object item : list) {
            if (item == null || item instanceof Map || item instanceof String || item instanceof Number || item instanceof Boolean) {
                array.put(JSONObject.wrap(item));
            } else {
                try {
                    array.put(new JSONObject(GSON.toJson(item)));
                } catch (JSONException e) {
                    array.put(String.valueOf(item));
                }
            }
        }
        return array;
    }
}
