/*
 * Stand-in for the Instagram sign-in page and media list that InstagramFragment uses (not
 * reachable here), for tests: a small HTTP server on loopback (the JDK's com.sun.net.httpserver)
 * answering the implicit OAuth authorize page, users/self/media/recent and the pictures that list
 * names, which it draws itself. start() points the app at it through the system properties
 * velvitro.instagram.auth and velvitro.instagram.api (read by InstagramFragment; without them it
 * keeps Instagram's own URLs). The authorize page answers "cancelled" (it sends the browser back
 * to the app's return URL with #error=access_denied) unless a test's own call to approve() lets
 * the user sign in.
 */
package co.velvitro.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class InstagramStandIn {

    /** The pictures the media list names, as width x height. */
    public static final int[][] PICTURES = {{600, 900}, {1200, 900}};

    private final HttpServer server;
    private final Set<String> tokens = new HashSet<>();
    private final String base;
    private boolean approved;
    private int counter;

    private InstagramStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts the stand-in on a free loopback port and points the app at it. */
    public static InstagramStandIn start() throws IOException {
        InstagramStandIn s = new InstagramStandIn();
        s.server.start();
        System.setProperty("velvitro.instagram.auth", s.base + "/oauth/authorize/");
        System.setProperty("velvitro.instagram.api", s.base + "/v1");
        return s;
    }

    public void stop() {
        System.clearProperty("velvitro.instagram.auth");
        System.clearProperty("velvitro.instagram.api");
        server.stop(0);
    }

    /** Test only: the authorize page signs the user in (instead of answering "cancelled"). */
    public synchronized void approve() {
        approved = true;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (path.equals("/oauth/authorize/")) {
            String back = params.get("redirect_uri");
            if (back == null || params.get("client_id") == null || !"token".equals(params.get("response_type"))) {
                send(ex, 400, "text/plain", "Invalid request".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String token = "ig-" + (++counter);
            if (approved) {
                tokens.add(token);
                back += "#access_token=" + token;
            } else {
                back += "#error=access_denied&error_reason=user_denied";
            }
            ex.getResponseHeaders().set("Location", back);
            send(ex, 302, "text/plain", new byte[0]);
        } else if (path.equals("/v1/users/self/media/recent")) {
            if (!tokens.contains(params.get("access_token"))) {
                send(ex, 400, "application/json", ("{\"meta\":{\"code\":400,\"error_type\":"
                        + "\"OAuthAccessTokenException\"}}").getBytes(StandardCharsets.UTF_8));
                return;
            }
            StringBuilder data = new StringBuilder();
            for (int i = 0; i < PICTURES.length; i++) {
                String url = base + "/media/" + i + ".png";
                data.append(i == 0 ? "" : ",").append("{\"id\":\"m").append(i).append("\",\"type\":\"image\",")
                        .append("\"link\":\"").append(base).append("/p/m").append(i).append("\",")
                        .append("\"images\":{\"standard_resolution\":{\"url\":\"").append(url).append("\",")
                        .append("\"width\":").append(PICTURES[i][0]).append(",\"height\":").append(PICTURES[i][1])
                        .append("}}}");
            }
            send(ex, 200, "application/json", ("{\"pagination\":{},\"meta\":{\"code\":200},\"data\":["
                    + data + "]}").getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("/media/\\d+\\.png")) {
            int i = Integer.parseInt(path.replaceAll("\\D", ""));
            if (i >= PICTURES.length) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            BufferedImage image = new BufferedImage(PICTURES[i][0], PICTURES[i][1], BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(200, 60, 40));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
