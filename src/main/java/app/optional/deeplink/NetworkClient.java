package app.optional.deeplink;

import com.bytedance.ug.sdk.deeplink.interfaces.INetwork;

import java.util.Map;

/**
 * Posts JSON through the registered INetwork.
 */
public class NetworkClient {
    private static final NetworkClient INSTANCE = new NetworkClient();

    private NetworkClient() {
    }

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    /**
     * @return the response body, or null when there is no network service or the request failed
     */
    public String post(String url, Map<String, String> headers, byte[] body) {
        INetwork network = ServiceLocator.get(INetwork.class);
        if (network == null) {
            return null;
        }
        try {
            return network.post(url, headers, body, true, "application/json; charset=utf-8", false);
        } catch (Throwable t) {
            Logger.logError("NetworkClient", "post failed: " + url, t);
            return null;
        }
    }
}
