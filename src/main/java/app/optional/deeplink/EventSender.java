package app.optional.deeplink;

import com.bytedance.ug.sdk.deeplink.IDeepLinkDepend;

import org.json.JSONObject;

/**
 * Sends the SDK's events through the depend.
 */
public class EventSender {

    private EventSender() {
    }

    public static void send(String eventName, JSONObject params) {
        IDeepLinkDepend depend = DeepLinkDependHolder.getDepend();
        if (depend != null) {
            depend.onEvent(eventName, params);
        }
    }
}
