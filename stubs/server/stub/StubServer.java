// Stand-in for the app's server, which can't be had here: JDK only, on 127.0.0.1. It serves the
// endpoints of shared/api.md at the paths that the native library's ss() gives, from the data
// file stub-data.json ("{base}" in it stands for this server's address), computing each answer
// from the request, and keeps every request it gets (method, path, headers, body).
package stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {
    /** How long a stream is sent at most, so that no client keeps the server busy. */
    static final long STREAM_MILLIS = 5000;

    public static class Received {
        public final String method, path, body;
        public final Headers headers;

        Received(String method, String path, Headers headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    public final List<Received> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> userIds = new HashMap<>();
    private final HttpServer server;
    private final JSONObject file;
    private final String base;

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
            file = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base));
        } catch (Exception e) {
            throw new IOException("Cannot read stub-data.json", e);
        }
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** The Remote Config value that points the app here: {"main": ..., "image": ...}. */
    public String defaults() {
        return new JSONObject(Map.of("main", base, "image", base + "img/")).toString();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests whose path starts with the given prefix. */
    public List<Received> received(String prefix) {
        List<Received> found = new CopyOnWriteArrayList<>();
        for (Received r : requests) if (r.path.startsWith(prefix)) found.add(r);
        return found;
    }

    private void handle(HttpExchange exchange) {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(new Received(exchange.getRequestMethod(), path + (query == null ? "" : "?" + query), exchange.getRequestHeaders(), body));
            Map<String, String> params = form(query);
            if (path.equals("/api/data")) {
                send(exchange, 200, new JSONObject().put("data", file.getJSONObject("data")).toString());
            } else if (path.equals("/api/link")) {
                send(exchange, 200, link(params).toString());
            } else if (path.equals("/api/report")) {
                send(exchange, 200, new JSONObject().put("message", "Report on \"" + params.get("ch_title") + "\" received.").toString());
            } else if (path.equals("/api/token")) {
                String id;
                synchronized (userIds) {
                    id = userIds.computeIfAbsent(params.get("token"), t -> "u" + (userIds.size() + 1));
                }
                send(exchange, 200, new JSONObject().put("status", "ok").put("user_id", id).toString());
            } else if (path.equals("/api/find")) {
                Matcher m = Pattern.compile("https?://[^\"'\\s<>]+/stream/[^\"'\\s<>]+").matcher(form(body).getOrDefault("data", ""));
                send(exchange, 200, m.find() ? new JSONObject().put("status", "ok").put("link", m.group()).toString() : "{\"status\":\"none\"}");
            } else if (path.startsWith("/page/")) {
                send(exchange, 200, file.getJSONObject("pages").optString(path.substring(6), ""));
            } else if (path.startsWith("/img/")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
            } else if (path.startsWith("/stream/")) {
                stream(exchange);
            } else {
                send(exchange, 404, "not found");
            }
        } catch (Exception e) {
            // the client went away, or the data file lacks what was asked for
        } finally {
            exchange.close();
        }
    }

    /** Key 2: the asked channel's link for that quality index, with its token and headers encoded. */
    private JSONObject link(Map<String, String> params) throws JSONException {
        JSONArray links = file.getJSONObject("links").optJSONArray(params.getOrDefault("id", ""));
        int quality = Integer.parseInt(params.getOrDefault("quality", "0"));
        if (links == null || quality < 0 || quality >= links.length()) {
            return new JSONObject().put("status", "error");
        }
        JSONObject entry = links.getJSONObject(quality);
        String method = entry.optString("method", "plain");
        JSONArray token = new JSONArray();
        JSONArray given = entry.optJSONArray("token") == null ? new JSONArray() : entry.getJSONArray("token");
        for (int i = 0; i < given.length(); i++) {
            Object part = given.opt(i);
            token.put(part instanceof JSONObject ? encode(part.toString()) : part);
        }
        JSONObject data = new JSONObject()
                .put("link", method.equals("self") ? encode(entry.getString("link")) : entry.getString("link"))
                .put("ua", entry.optString("ua"))
                .put("ref", entry.optString("ref"))
                .put("ip", "127.0.0.1")
                .put("method", method)
                .put("token", encode(token.toString()))
                .put("h", encode(entry.optJSONObject("h") == null ? "{}" : entry.getJSONObject("h").toString()));
        return new JSONObject().put("status", "ok").put("data", data);
    }

    /** The protocol's encoding: a two-character prefix before Base64. */
    public static String encode(String text) {
        return "xx" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends silent MPEG audio frames, pattern() bytes, until the client stops or time runs out. */
    private void stream(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        long end = System.currentTimeMillis() + STREAM_MILLIS;
        byte[] frame = pattern(417);
        while (System.currentTimeMillis() < end) {
            out.write(frame);
            out.flush();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One MPEG-1 layer III frame (128 kbit/s, 44.1 kHz) of silence, length bytes long. */
    public static byte[] pattern(int length) {
        byte[] frame = new byte[length];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        return frame;
    }

    private void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json" : "text/html");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
