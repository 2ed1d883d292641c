/*
 * Stand-in for the Twitter service that twitter4j talks to (not reachable here), for tests: a
 * small HTTP server on loopback (the JDK's com.sun.net.httpserver) answering the OAuth 1.0a steps
 * and the two user lookups the app makes: request token, authenticate page, access token,
 * account/verify_credentials and users/show. start() points twitter4j at it through twitter4j's
 * own system properties (twitter4j.restBaseURL, twitter4j.oauth.*URL); without them twitter4j
 * keeps its defaults. twitter4j reads them once per process for some of its objects
 * (ConfigurationContext, used by RequestToken), so one stand-in serves the process and each
 * start() begins again from a clean state. The authenticate page answers "cancelled" (it sends the browser back to the
 * app's callback with denied=...) unless a test's own call to approveAs says who signs in.
 */
package co.velvitro.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TwitterStandIn {

    private static TwitterStandIn running;

    private final HttpServer server;
    // request token -> the app's callback URL
    private final Map<String, String> callbacks = new HashMap<>();
    // verifier -> the request token it was given for
    private final Map<String, String> verifiers = new HashMap<>();
    // access token -> the user it was given to
    private final Map<String, JsonObject> accessTokens = new HashMap<>();
    private JsonObject approvedUser;
    private int counter;
    private String base;

    private TwitterStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts the stand-in on a free loopback port and points twitter4j at it, or, when it runs
     * already, forgets its tokens and approval.
     */
    public static synchronized TwitterStandIn start() throws IOException {
        if (running != null) {
            synchronized (running) {
                running.callbacks.clear();
                running.verifiers.clear();
                running.accessTokens.clear();
                running.approvedUser = null;
            }
            return running;
        }
        TwitterStandIn s = new TwitterStandIn();
        s.server.start();
        String base = "http://127.0.0.1:" + s.server.getAddress().getPort();
        s.base = base;
        System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
        running = s;
        return s;
    }

    /** Test only: the authenticate page signs in this user (instead of answering "cancelled"). */
    public synchronized void approveAs(long id, String screenName) {
        approvedUser = new JsonObject();
        approvedUser.addProperty("id", id);
        approvedUser.addProperty("id_str", String.valueOf(id));
        approvedUser.addProperty("screen_name", screenName);
        approvedUser.addProperty("name", screenName);
        approvedUser.addProperty("profile_image_url", base + "/avatar/" + id + ".png");
        approvedUser.addProperty("profile_image_url_https", base + "/avatar/" + id + ".png");
        approvedUser.addProperty("created_at", "Mon Jan 05 10:00:00 +0000 2015");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery(), "&");
        params.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), "&"));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("OAuth ")) {
            params.putAll(parse(auth.substring(6).replace("\"", ""), ",\\s*"));
        }
        boolean page = path.equals("/oauth/authenticate") || path.equals("/oauth/authorize");
        if (!page && params.get("oauth_consumer_key") == null) {
            send(ex, 401, "text/plain", "Missing consumer key");
            return;
        }
        switch (path) {
            case "/oauth/request_token": {
                String token = "rt-" + (++counter);
                callbacks.put(token, params.get("oauth_callback"));
                send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=rts-" + counter
                        + "&oauth_callback_confirmed=true");
                return;
            }
            case "/oauth/authenticate":
            case "/oauth/authorize": {
                String token = params.get("oauth_token");
                String callback = callbacks.get(token);
                if (callback == null) {
                    send(ex, 400, "text/plain", "Unknown request token");
                    return;
                }
                String back;
                if (approvedUser == null) {
                    back = callback + "?denied=" + token;
                } else {
                    String verifier = "v-" + (++counter);
                    verifiers.put(verifier, token);
                    back = callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier;
                }
                ex.getResponseHeaders().set("Location", back);
                send(ex, 302, "text/plain", "");
                return;
            }
            case "/oauth/access_token": {
                String token = verifiers.remove(String.valueOf(params.get("oauth_verifier")));
                if (token == null || !token.equals(params.get("oauth_token"))) {
                    send(ex, 401, "text/plain", "Invalid verifier");
                    return;
                }
                callbacks.remove(token);
                String accessToken = approvedUser.get("id").getAsString() + "-at" + (++counter);
                accessTokens.put(accessToken, approvedUser);
                send(ex, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=ats-" + counter
                        + "&user_id=" + approvedUser.get("id").getAsString()
                        + "&screen_name=" + approvedUser.get("screen_name").getAsString());
                return;
            }
            default:
        }
        JsonObject user = accessTokens.get(params.get("oauth_token"));
        if (user == null) {
            send(ex, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        } else if (path.equals("/1.1/account/verify_credentials.json")
                || (path.equals("/1.1/users/show.json") && user.get("id_str").getAsString().equals(params.get("user_id")))) {
            send(ex, 200, "application/json", user.toString());
        } else {
            send(ex, 404, "application/json", "{\"errors\":[{\"code\":50,\"message\":\"User not found.\"}]}");
        }
    }

    private static Map<String, String> parse(String text, String separator) {
        Map<String, String> out = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split(separator)) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq).trim(), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
