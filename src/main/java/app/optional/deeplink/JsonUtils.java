package app.optional.deeplink;

import org.json.JSONObject;

/**
 * JSON access that never throws.
 */
public class JsonUtils {

    private JsonUtils() {
    }

    public static void put(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The value as a string, "" when the key is missing, null when there is no object.
     */
    public static String getString(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        return json.optString(key);
    }
}
