// Stand-in for the app's own server, which can't be had here: a small working server that answers
// every call the app's ServiceAPI makes, from the catalogue in stubs/server/catalogue.json, and
// serves the placeholder clip stubs/server/clip.mp4 for every item's preview and media.
package trailserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads catalogue.json once at construction, keeps the entries whose video_active_android is 1,
 * reads the clip bytes, and starts an HTTP server on localhost whose single synchronized handle
 * method answers each request, so the in-memory user, push-token and purchase maps are touched by
 * one request at a time. Paths under /media/ or /preview/ return the clip for any known item id
 * without checking the key; any other path needs an X-API-KEY header equal to API_KEY, or it gets
 * 403. Key-checked calls are routed on the method and path together, and a RuntimeException from
 * bad input becomes a 400 reply. Push tokens, purchase calls, and video listings that carry a
 * user_id need a user id that was first created through POST /api/users. An unknown user id gets
 * HTTP 200 with response_code 401 in the body, which is how VideoResponse tells the app to sign in
 * again.
 */
public class TrailServer {
    /** The key the app sends with each API request (Define.API_SECRET_KEY). */
    static final String API_KEY = System.getProperty("treadmilltrails.apiKey", "YOUR_API_SECRET_KEY");

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final JsonArray videos = new JsonArray();
    private final JsonArray filters;
    private final byte[] clip;

    // email -> user; user id -> user; user id -> push tokens; user id -> purchases
    private final Map<String, JsonObject> usersByEmail = new HashMap<>();
    private final Map<String, JsonObject> usersById = new HashMap<>();
    private final Map<String, JsonObject> pushTokens = new HashMap<>();
    private final Map<String, List<JsonObject>> purchases = new HashMap<>();

    public TrailServer(int port, Path dir) throws IOException {
        JsonObject catalogue;
        try (Reader reader = Files.newBufferedReader(dir.resolve("catalogue.json"))) {
            catalogue = gson.fromJson(reader, JsonObject.class);
        }
        for (JsonElement video : catalogue.getAsJsonArray("videos")) {
            if (video.getAsJsonObject().get("video_active_android").getAsInt() == 1) videos.add(video);
        }
        filters = catalogue.getAsJsonArray("filters");
        clip = Files.readAllBytes(dir.resolve("clip.mp4"));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8321;
        TrailServer server = new TrailServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/server"));
        System.out.println("Trail server listening on http://localhost:" + server.getPort() + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/media/") || path.startsWith("/preview/")) {
                if (findVideo(path.substring(path.lastIndexOf('/') + 1)) == null) {
                    send(exchange, 404, error("No such item"));
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "video/mp4");
                exchange.sendResponseHeaders(200, clip.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(clip);
                }
                return;
            }
            if (!API_KEY.equals(exchange.getRequestHeaders().getFirst("X-API-KEY"))) {
                send(exchange, 403, error("Missing or wrong API key"));
                return;
            }
            Map<String, String> query = query(exchange);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            switch (method + " " + path) {
                case "GET /api/filters":
                    send(exchange, 200, filters());
                    break;
                case "GET /api/videos":
                    videos(exchange, query, base);
                    break;
                case "POST /api/users":
                    send(exchange, 200, register(body(exchange)));
                    break;
                case "POST /api/push_token":
                    pushToken(exchange, body(exchange));
                    break;
                case "GET /api/purchases":
                    purchaseHistory(exchange, query.get("user_id"));
                    break;
                case "POST /api/purchases":
                    recordPurchase(exchange, body(exchange));
                    break;
                default:
                    send(exchange, 404, error("No such call"));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error("Bad request: " + e.getMessage()));
        }
    }

    private JsonObject filters() {
        JsonArray list = new JsonArray();
        for (JsonElement element : filters) {
            JsonObject filter = new JsonObject();
            filter.add("filter_id", element.getAsJsonObject().get("filter_id"));
            filter.add("filter_name", element.getAsJsonObject().get("filter_name"));
            list.add(filter);
        }
        JsonObject result = new JsonObject();
        result.add("filters", list);
        return result;
    }

    /** One page of active items, narrowed to a filter when its id is over 0; bought items are marked. */
    private void videos(HttpExchange exchange, Map<String, String> query, String base) throws IOException {
        String userId = query.get("user_id");
        if (userId != null && !usersById.containsKey(userId)) {
            send(exchange, 200, signedOut());
            return;
        }
        int filterId = Integer.parseInt(query.getOrDefault("filter_id", "0"));
        JsonArray members = null;
        if (filterId > 0) {
            for (JsonElement filter : filters) {
                if (filter.getAsJsonObject().get("filter_id").getAsInt() == filterId) {
                    members = filter.getAsJsonObject().getAsJsonArray("filter_videos");
                }
            }
            if (members == null) {
                send(exchange, 404, error("No such filter"));
                return;
            }
        }
        List<JsonObject> selected = new ArrayList<>();
        for (JsonElement element : videos) {
            JsonObject video = element.getAsJsonObject();
            if (members == null || members.contains(video.get("video_id"))) selected.add(video);
        }
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "20"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(selected.size(), page * perPage); i++) {
            JsonObject video = selected.get(i).deepCopy();
            video.addProperty("video_url", base + video.get("video_url").getAsString());
            video.addProperty("video_preview_url", base + video.get("video_preview_url").getAsString());
            video.addProperty("video_is_purchased", userId != null && hasBought(userId, video.get("video_id").getAsString()));
            list.add(video);
        }
        JsonObject result = ok();
        result.add("videos", list);
        send(exchange, 200, result);
    }

    /** The same email always gives the same user. */
    private JsonObject register(JsonObject request) {
        String email = request.get("user_email").getAsString();
        JsonObject user = usersByEmail.get(email);
        if (user == null) {
            user = request.deepCopy();
            user.addProperty("user_id", String.valueOf(usersByEmail.size() + 1));
            usersByEmail.put(email, user);
            usersById.put(user.get("user_id").getAsString(), user);
        }
        return user;
    }

    private void pushToken(HttpExchange exchange, JsonObject request) throws IOException {
        String userId = request.get("user_id").getAsString();
        if (!usersById.containsKey(userId)) {
            send(exchange, 200, signedOut());
            return;
        }
        pushTokens.put(userId, request);
        send(exchange, 200, ok());
    }

    private void purchaseHistory(HttpExchange exchange, String userId) throws IOException {
        if (userId == null || !usersById.containsKey(userId)) {
            send(exchange, 200, signedOut());
            return;
        }
        JsonObject result = ok();
        result.add("purchases", gson.toJsonTree(purchases.getOrDefault(userId, new ArrayList<>())));
        send(exchange, 200, result);
    }

    private void recordPurchase(HttpExchange exchange, JsonObject request) throws IOException {
        String userId = request.get("user_id").getAsString();
        String videoId = request.get("video_id").getAsString();
        if (!usersById.containsKey(userId)) {
            send(exchange, 200, signedOut());
            return;
        }
        if (findVideo(videoId) == null) {
            send(exchange, 404, error("No such item"));
            return;
        }
        if (!hasBought(userId, videoId)) {
            JsonObject purchase = new JsonObject();
            purchase.addProperty("purchase_id", String.valueOf(purchases.values().stream().mapToInt(List::size).sum() + 1));
            purchase.addProperty("purchase_user_id", userId);
            purchase.addProperty("purchase_video_id", videoId);
            purchase.addProperty("purchase_date", LocalDateTime.now().toString());
            purchases.computeIfAbsent(userId, id -> new ArrayList<>()).add(purchase);
        }
        send(exchange, 200, ok());
    }

    private boolean hasBought(String userId, String videoId) {
        for (JsonObject purchase : purchases.getOrDefault(userId, new ArrayList<>())) {
            if (purchase.get("purchase_video_id").getAsString().equals(videoId)) return true;
        }
        return false;
    }

    private JsonObject findVideo(String videoId) {
        for (JsonElement video : videos) {
            if (video.getAsJsonObject().get("video_id").getAsString().equals(videoId)) return video.getAsJsonObject();
        }
        return null;
    }

    private JsonObject ok() {
        JsonObject result = new JsonObject();
        result.addProperty("response_code", 200);
        return result;
    }

    private JsonObject signedOut() {
        JsonObject result = new JsonObject();
        result.addProperty("response_code", 401);
        result.addProperty("message", "Unknown user");
        return result;
    }

    private JsonObject error(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("message", message);
        return result;
    }

    private JsonObject body(HttpExchange exchange) {
        return gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
    }

    private Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
