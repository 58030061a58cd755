// Stand-in for the app-link server, a small HTTP server on 127.0.0.1 at a port the system picks:
// it answers each link it knows with a redirect whose Location carries the link's scheme in its
// "scheme" parameter, and any other link with 404.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppLinkServer {
    private final HttpServer server;
    private final Map<String, String> schemes = new ConcurrentHashMap<>();

    public AppLinkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Makes the server know a link, and returns it: http://localhost:port + path.
     */
    public String register(String path, String scheme) {
        schemes.put(path, scheme);
        return origin() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private String origin() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String scheme = schemes.get(exchange.getRequestURI().getPath());
        if (scheme == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Location", origin() + "/open?scheme=" + URLEncoder.encode(scheme, "UTF-8"));
            exchange.sendResponseHeaders(302, -1);
        }
        exchange.close();
    }
}
