/*
 * Stand-in for the app's outside servers (the SDK's REST backend, the QoS tracking server, the
 * media hosts): one small HTTP server on loopback. Each area registers its routes; the server keeps
 * every request it receives so that a run or a test can print them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class StandInServer {

    /** One request as it arrived. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, String query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet())
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            return null;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** An answer: status, content type and body. */
    public static final class Response {
        public final int code;
        public final String contentType;
        public final byte[] body;

        public Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int code, String json) {
            return new Response(code, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        /** Answers the request, or returns null to leave it to the next route. */
        Response handle(Request request) throws IOException;
    }

    private final HttpServer server;
    private final List<String[]> prefixes = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());

    public StandInServer() throws IOException {
        this(0);
    }

    /** Listens on this loopback port (0: any free one). */
    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Routes requests of this method (or any, when null) whose path starts with the prefix. */
    public synchronized StandInServer route(String method, String pathPrefix, Route route) {
        prefixes.add(new String[] {method, pathPrefix});
        routes.add(route);
        return this;
    }

    /** The server's address, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(),
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        received.add(request);
        Response response = null;
        try {
            List<Route> candidates = new ArrayList<>();
            synchronized (this) {
                for (int i = 0; i < routes.size(); i++) {
                    String[] p = prefixes.get(i);
                    if ((p[0] == null || p[0].equals(request.method)) && request.path.startsWith(p[1]))
                        candidates.add(routes.get(i));
                }
            }
            for (Route route : candidates)
                if ((response = route.handle(request)) != null) break;
        } catch (RuntimeException e) {
            response = Response.json(500, "{\"message\":\"" + e + "\"}");
        }
        if (response == null) response = Response.json(404, "{\"message\":\"not found\"}");
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }
}
