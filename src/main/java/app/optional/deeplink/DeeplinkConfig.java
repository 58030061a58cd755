package app.optional.deeplink;

import com.google.gson.JsonObject;

/**
 * The "deeplink" section of the SDK config, as Gson parses it. The numbered lists (schema1..,
 * host1.., activity1..) stay JSON objects.
 */
public class DeeplinkConfig {
    public JsonObject schemes;
    public JsonObject hosts;
    public JsonObject forbiddenActivities;
    public long delayMillis;
    public String fissionBaseUrl;
    public boolean autoCheck;
}
