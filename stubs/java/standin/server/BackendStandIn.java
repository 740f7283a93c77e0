package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the SDK's backend and the game's pay/push/verify endpoints, which can't be had here.
 * A small HTTP server bound to 127.0.0.1 on the port it is given; each area registers the paths
 * that its code calls, and each answer is computed from the request (ids from the input, a counter,
 * the time). The SDK's config file (assets) points the base URLs at it.
 */
public final class BackendStandIn {

    /** The port that the shipped config file names. */
    public static final int PORT = 18765;

    public interface Route {
        /** Returns the body of the answer (JSON as the code parses it), or null for a path it doesn't serve (404). */
        String handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final String body;
        /** The body as sent (a posted file's bytes). */
        public final byte[] bytes;
        public final Map<String, String> headers = new HashMap<>();
        /** Query and form parameters together. */
        public final Map<String, String> params = new HashMap<>();

        Request(String method, String path, String query, byte[] bytes) {
            this.method = method;
            this.path = path;
            this.bytes = bytes;
            this.body = new String(bytes, StandardCharsets.UTF_8);
            parse(query);
            if (body != null && !body.trim().startsWith("{") && !body.trim().startsWith("[") && !body.trim().startsWith("--")) {
                parse(body);
            }
        }

        private void parse(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        public String param(String name, String fallback) {
            String v = params.get(name);
            return v == null ? fallback : v;
        }
    }

    private static final String STOP_KEY = "standin.server.stop";
    private static BackendStandIn running;

    /** Every request received, as "METHOD path?query", for tests to look at. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public final AtomicLong counter = new AtomicLong();
    /** State kept across requests (what was signed, bound, stored ...), keyed by each area. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final HttpServer server;

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the stand-in on {@link #PORT} once; later calls return the running one. */
    public static synchronized BackendStandIn ensureStarted() throws IOException {
        if (running == null) {
            // A test host may load these classes more than once in one JVM (one copy per class
            // loader): the copy that starts last takes the port over from the one before.
            Object previous = System.getProperties().get(STOP_KEY);
            if (previous instanceof Runnable) {
                ((Runnable) previous).run();
            }
            running = new BackendStandIn(PORT);
            Runnable stopThis = BackendStandIn::stop;
            System.getProperties().put(STOP_KEY, stopThis);
            // Each area's paths, one line each.
            CoreRoutes.register(running);
            PushRoutes.register(running);
            ConsentRoutes.register(running);
            ServicesRoutes.register(running);
            PaymentRoutes.register(running);
            AccountRoutes.register(running);
            GameRoutes.register(running);
            SupportRoutes.register(running);
            OpsRoutes.register(running);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** Registers a path; the longest registered prefix of a request's path answers it. */
    public void on(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        received.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        Request request = new Request(exchange.getRequestMethod(), path, query, body);
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        Route route = null;
        int best = -1;
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            if (path.startsWith(e.getKey()) && e.getKey().length() > best) {
                best = e.getKey().length();
                route = e.getValue();
            }
        }
        int status = 200;
        String answer = null;
        if (route != null) {
            try {
                answer = route.handle(request);
            } catch (Exception e) {
                status = 500;
                answer = "{\"error\":{\"code\":500,\"message\":\"" + e + "\"}}";
            }
        }
        if (answer == null) {
            status = 404;
            answer = "{\"error\":{\"code\":404,\"message\":\"no route " + path + "\"}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
