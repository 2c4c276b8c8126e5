// Stand-in for the outside servers the app talks to (VAS/REST backend, TAMS web API): a small
// working replacement on the JDK HttpServer with in-memory state loaded from stubs/standin/data/.
// Each area registers its routes (see the *Routes classes beside this file).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VasServer {
    /** One route: returns the object written back as JSON (a String is written as it is). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** Thrown by a route to answer with another status. */
    public static class Failure extends RuntimeException {
        public final int status;
        public final Object body;

        public Failure(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    public static class Request {
        public final String method, path, body;
        public final Map<String, String> query, headers;
        /** Headers a route adds to its answer. */
        public final Map<String, String> responseHeaders = new LinkedHashMap<>();

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public JsonObject json() {
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }

        /** Form fields of an url-encoded body, with the query string's. */
        public Map<String, String> form() {
            Map<String, String> fields = new LinkedHashMap<>(query);
            fields.putAll(parse(body));
            return fields;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    public static final Gson GSON = new Gson();
    /** State shared by the routes: agents by user id, and every transaction recorded. */
    public final Map<String, JsonObject> agents = new ConcurrentHashMap<>();
    public final List<JsonObject> transactions = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final HttpServer server;

    public VasServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
    }

    public VasServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Routes match on the path's end, so one route serves every base URL that the app joins it to. */
    public VasServer route(String pathEnd, Route route) {
        routes.put(pathEnd, route);
        return this;
    }

    /** Reads a data file of stubs/standin/data/. */
    public static JsonObject data(String name) {
        try {
            File file = new File("stubs/standin/data", name);
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        Request request = new Request(exchange.getRequestMethod(), path, parse(exchange.getRequestURI().getRawQuery()),
                headers, read(exchange.getRequestBody()));
        int status = 200;
        Object body;
        Route route = null;
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            if (path.endsWith(e.getKey()) && (route == null)) route = e.getValue();
        }
        try {
            if (route == null) throw new Failure(404, "no route for " + path);
            body = route.handle(request);
        } catch (Failure f) {
            status = f.status;
            body = f.body;
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = (body instanceof String ? (String) body : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body instanceof String ? "text/plain" : "application/json");
        request.responseHeaders.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parse(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty() || text.startsWith("{") || text.startsWith("<")) return fields;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return fields;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
