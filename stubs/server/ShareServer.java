// Stand-in for the app's share server, a small HTTP server on 127.0.0.1 at a port the system
// picks. share/get_invite_code gives each luckycat-token its own invite code and keeps it;
// share/post_invite_code binds a known code that is not the caller's own.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareServer {
    private final HttpServer server;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public ShareServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/share/get_invite_code", this::getInviteCode);
        server.createContext("/share/post_invite_code", this::postInviteCode);
        server.start();
    }

    /**
     * The base URL that fissionBaseUrl takes.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void getInviteCode(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("luckycat-token");
        if (token == null || token.isEmpty()) {
            answer(exchange, 1, "missing luckycat-token", null);
            return;
        }
        String code = codes.computeIfAbsent(token, t -> Long.toString(random.nextLong() >>> 24, 36).toUpperCase());
        answer(exchange, 0, "success", new JSONObject(Map.of("invite_code", code)));
    }

    private void postInviteCode(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("luckycat-token");
        String code;
        try {
            code = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .optString("invite_code");
        } catch (JSONException e) {
            answer(exchange, 4, "bad request body", null);
            return;
        }
        if (!codes.containsValue(code)) {
            answer(exchange, 2, "unknown invite code", null);
        } else if (token != null && code.equals(codes.get(token))) {
            answer(exchange, 3, "cannot bind your own invite code", null);
        } else {
            String extra = new JSONObject(Map.of("inviter_code", code)).toString();
            answer(exchange, 0, "success", new JSONObject(Map.of("extra", extra)));
        }
    }

    private static void answer(HttpExchange exchange, int errNo, String tips, JSONObject data) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("err_no", errNo).put("err_tips", tips).putOpt("data", data);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
