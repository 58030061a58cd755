// Stand-in for the host's network library: real HTTP through HttpURLConnection.
package app.wrapper.baselib.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NetworkClient {
    private static final NetworkClient DEFAULT = new NetworkClient();

    public static NetworkClient getDefault() {
        return DEFAULT;
    }

    public static class RequestContext {
        public boolean useCache;
    }

    public String get(String url, Map<String, String> headers, RequestContext context) throws NetworkException {
        return request("GET", url, headers, null, null, context != null && context.useCache);
    }

    public String post(String url, Map<String, String> headers, String contentType, byte[] body) throws NetworkException {
        return request("POST", url, headers, contentType, body, false);
    }

    /**
     * @return the body of a 2xx answer; any other answer or failure throws
     */
    private String request(String method, String url, Map<String, String> headers, String contentType,
                           byte[] body, boolean useCache) throws NetworkException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setUseCaches(useCache);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new NetworkException(method + " " + url + " answered " + code, null);
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    result.write(buffer, 0, n);
                }
            }
            conn.disconnect();
            return result.toString("UTF-8");
        } catch (IOException e) {
            throw new NetworkException(method + " " + url + " failed: " + e, e);
        }
    }
}
