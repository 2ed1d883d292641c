/*
 * Stand-in for the app's own REST API (v1 form posts, v2 news articles), for tests and the start
 * command: a small HTTP server on loopback built on the JDK's com.sun.net.httpserver. It keeps its
 * state in memory, seeded from seed.json beside this class, and does the real work of each
 * endpoint the app calls. The app is pointed at it through the system properties
 * velvitro.api.v1 and velvitro.api.v2 (see start()).
 */
package co.velvitro.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VelvitroApiServer {

    /** One request as received: path below /v1 or /v2, its form or query fields and uploaded files. */
    public static class Received {
        public final String path;
        public final Map<String, String> fields;
        public final Map<String, byte[]> files;

        Received(String path, Map<String, String> fields, Map<String, byte[]> files) {
            this.path = path;
            this.fields = fields;
            this.files = files;
        }
    }

    /** Answers one v1 path; the area classes (AccountEndpoints, ...) register theirs with on(). */
    interface Endpoint {
        JsonObject handle(Received request);
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());

    // state shared by the areas
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final List<JsonObject> designs = new ArrayList<>();
    private final JsonArray articles;
    final Map<String, String> devices = new HashMap<>();

    private VelvitroApiServer(int port) throws IOException {
        JsonObject seed = seed("seed.json");
        for (JsonElement u : seed.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("object_id").getAsString(), u.getAsJsonObject());
        }
        for (JsonElement d : seed.getAsJsonArray("designs")) {
            designs.add(d.getAsJsonObject());
        }
        articles = seed.getAsJsonArray("articles");

        on("/designs/tstream", r -> stream(r.fields, null));
        on("/designs/user_feed", r -> stream(r.fields, r.fields.get("object_id")));
        on("/designs/keyword_stream", r -> stream(r.fields, null));
        on("/devices/register", r -> {
            Map<String, String> f = r.fields;
            if (!users.containsKey(f.get("object_id"))) {
                return fail("Unknown user");
            }
            String deviceId = f.containsKey("device_id") ? f.get("device_id") : "device-" + (devices.size() + 1);
            devices.put(deviceId, f.get("token"));
            JsonObject out = ok();
            out.addProperty("device_id", deviceId);
            return out;
        });
        AccountEndpoints.register(this);
        BrowseEndpoints.register(this);
        DesignEndpoints.register(this);
        ShopEndpoints.register(this);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/", this::v1);
        server.createContext("/v2/articles/", this::articles);
    }

    /**
     * Starts the server on loopback (port 0 picks a free one) and points the app's v1 and v2 base
     * URLs at it.
     */
    public static VelvitroApiServer start(int port) throws IOException {
        VelvitroApiServer s = new VelvitroApiServer(port);
        s.server.start();
        String base = "http://127.0.0.1:" + s.server.getAddress().getPort();
        System.setProperty("velvitro.api.v1", base + "/v1");
        System.setProperty("velvitro.api.v2", base + "/v2");
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public List<Received> received() {
        return received;
    }

    // ---- endpoints ----------------------------------------------------------------------------

    void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Reads one of the seed files beside this class. */
    static JsonObject seed(String name) {
        try (InputStream in = VelvitroApiServer.class.getResourceAsStream(name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject stream(Map<String, String> f, String ownerId) {
        // Pages count from 1.
        int page = Integer.parseInt(f.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(f.getOrDefault("tees_per_page", "6"));
        String keyword = f.get("keyword");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject d : designs) {
            if (ownerId != null && !ownerId.equals(d.get("designer_id").getAsString())) continue;
            if (keyword != null && !d.get("detail").getAsString().toLowerCase().contains(keyword.toLowerCase())) continue;
            matching.add(d);
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(matching.size(), page * perPage); i++) {
            out.add(design(matching.get(i)));
        }
        JsonObject r = ok();
        r.addProperty("page", page);
        r.addProperty("tees_per_page", perPage);
        r.addProperty("next_page", page * perPage < matching.size() ? page + 1 : -1);
        r.add("designs", out);
        return r;
    }

    JsonObject design(JsonObject d) {
        JsonObject out = d.deepCopy();
        out.remove("designer_id");
        out.add("designer", publicUser(users.get(d.get("designer_id").getAsString())));
        return out;
    }

    JsonObject publicUser(JsonObject u) {
        JsonObject out = u.deepCopy();
        out.remove("password");
        int tees = 0;
        for (JsonObject d : designs) {
            if (d.get("designer_id").getAsString().equals(u.get("object_id").getAsString())) tees++;
        }
        out.addProperty("tees_count", tees);
        return out;
    }

    static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("error", 0);
        return r;
    }

    static JsonObject fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("error", 0);
        if (message != null) r.addProperty("message", message);
        return r;
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private void v1(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/v1".length());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Received request = new Received(path, new LinkedHashMap<>(), new LinkedHashMap<>());
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), request);
        } else {
            request.fields.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        received.add(request);
        Endpoint endpoint = endpoints.get(path);
        if (endpoint == null) {
            send(ex, 404, "{}");
            return;
        }
        JsonObject result;
        synchronized (this) {
            result = endpoint.handle(request);
        }
        send(ex, 200, new Gson().toJson(result));
    }

    private void articles(HttpExchange ex) throws IOException {
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        received.add(new Received("/articles/", query, new LinkedHashMap<>()));
        JsonObject r = new JsonObject();
        r.add("results", articles);
        send(ex, 200, new Gson().toJson(r));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) return fields;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** Splits a multipart/form-data body into text fields and files (by field name). */
    private static void parseMultipart(byte[] body, String boundary, Received request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (headers.contains("filename=")) {
                request.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                request.fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
