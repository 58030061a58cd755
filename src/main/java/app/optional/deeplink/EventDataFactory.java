package app.optional.deeplink;

import org.json.JSONObject;

/**
 * Builds the data of a link activation event.
 */
public class EventDataFactory {

    private EventDataFactory() {
    }

    public static JSONObject create(UriType type) {
        JSONObject data = new JSONObject();
        JsonUtils.put(data, "uri_type", type.name());
        return data;
    }
}
