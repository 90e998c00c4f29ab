// Stand-in for the mod's sign-in and data server: a plain in-memory HTTP server on loopback that
// answers the calls the mod makes (sign-in, cosmetics, playtime, ranks, server-visuals manifest and
// its PNGs). Ranks and manifest come from a small JSON data file; nothing is kept after it stops.
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Endpoints:
 * POST /api/auth {uuid, username} -> {uuid, username, token};
 * GET /api/cosmetics?uuid=A&amp;uuid=B -> [{ok, uuid, cosmetic}] ("none" when unset);
 * POST /api/cosmetics {uuid, cosmetic} with "Authorization: Bearer TOKEN" -> {ok, uuid, cosmetic};
 * GET /api/playtime?uuid=A -> {uuid, playtime_seconds, playtime_hours};
 * POST /api/playtime {uuid, playtime_seconds} with the token -> the stored playtime;
 * GET /api/ranks -> {uuid: rank}; GET /api/manifest -> [[domain, iconPath, backgroundPath]];
 * GET of a path the manifest names -> that PNG.
 * Data file: {"ranks": {uuid: rank}, "manifest": [[domain, iconPath, backgroundPath]]}; the paths
 * start with a slash and name PNG files relative to the data file.
 */
public class StandInBackend {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final ObjectNode ranks;
    private final ArrayNode manifest;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // token -> uuid
    private final Map<String, String> cosmetics = new ConcurrentHashMap<>();
    private final Map<String, Long> playtimes = new ConcurrentHashMap<>();
    private final HttpServer server;

    /**
     * Binds 127.0.0.1:port (0 = any free port) and loads the data file (null = no ranks, empty
     * manifest). {@link #start()} starts answering.
     */
    public StandInBackend(int port, Path dataFile) throws IOException {
        JsonNode data = dataFile == null ? JSON.createObjectNode() : JSON.readTree(dataFile.toFile());
        ranks = data.has("ranks") ? (ObjectNode) data.get("ranks") : JSON.createObjectNode();
        manifest = data.has("manifest") ? (ArrayNode) data.get("manifest") : JSON.createArrayNode();
        for (JsonNode entry : manifest) {
            for (int i = 1; i <= 2; i++) {
                String path = entry.get(i).asText();
                if (!path.startsWith("/")) throw new IOException("manifest paths start with a slash: " + path);
                images.put(path, Files.readAllBytes(dataFile.resolveSibling(path.substring(1))));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts answering; returns the bound port.
     */
    public int start() {
        server.start();
        return port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            switch (method + " " + path) {
                case "POST /api/auth" -> signIn(ex);
                case "GET /api/cosmetics" -> {
                    ArrayNode out = JSON.createArrayNode();
                    for (String uuid : query(ex, "uuid")) {
                        out.addObject().put("ok", true).put("uuid", uuid).put("cosmetic", cosmetics.getOrDefault(uuid, "none"));
                    }
                    send(ex, 200, out);
                }
                case "POST /api/cosmetics" -> {
                    JsonNode body = authorizedBody(ex);
                    if (body == null) return;
                    if (!body.path("cosmetic").isTextual()) {
                        send(ex, 400, error("cosmetic missing"));
                        return;
                    }
                    String uuid = body.get("uuid").asText();
                    cosmetics.put(uuid, body.get("cosmetic").asText());
                    send(ex, 200, JSON.createObjectNode().put("ok", true).put("uuid", uuid).put("cosmetic", cosmetics.get(uuid)));
                }
                case "GET /api/playtime" -> {
                    List<String> uuids = query(ex, "uuid");
                    if (uuids.size() != 1) {
                        send(ex, 400, error("one uuid expected"));
                        return;
                    }
                    send(ex, 200, playtime(uuids.get(0)));
                }
                case "POST /api/playtime" -> {
                    JsonNode body = authorizedBody(ex);
                    if (body == null) return;
                    if (!body.path("playtime_seconds").canConvertToLong() || body.get("playtime_seconds").asLong() < 0) {
                        send(ex, 400, error("playtime_seconds missing"));
                        return;
                    }
                    String uuid = body.get("uuid").asText();
                    playtimes.put(uuid, body.get("playtime_seconds").asLong());
                    send(ex, 200, playtime(uuid));
                }
                case "GET /api/ranks" -> send(ex, 200, ranks);
                case "GET /api/manifest" -> send(ex, 200, manifest);
                default -> {
                    byte[] png = method.equals("GET") ? images.get(path) : null;
                    if (png == null) {
                        send(ex, 404, error("not found"));
                    } else {
                        ex.getResponseHeaders().set("Content-Type", "image/png");
                        ex.sendResponseHeaders(200, png.length);
                        ex.getResponseBody().write(png);
                    }
                }
            }
        }
    }

    private void signIn(HttpExchange ex) throws IOException {
        JsonNode body = readBody(ex);
        // A real server would check the player with the game's session service; this one only
        // asks for a valid uuid and a name.
        if (body == null || !isUuid(body.path("uuid").asText()) || body.path("username").asText().isEmpty()) {
            send(ex, 400, error("uuid and username expected"));
            return;
        }
        String uuid = body.get("uuid").asText();
        String token = UUID.randomUUID().toString();
        tokens.put(token, uuid);
        send(ex, 200, JSON.createObjectNode().put("uuid", uuid).put("username", body.get("username").asText()).put("token", token));
    }

    /**
     * The JSON body of a call that must carry the token of the player its "uuid" names; answers
     * 400/401/403 and returns null otherwise.
     */
    private JsonNode authorizedBody(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String owner = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (owner == null) {
            send(ex, 401, error("unknown or missing token"));
            return null;
        }
        JsonNode body = readBody(ex);
        if (body == null || !body.path("uuid").isTextual()) {
            send(ex, 400, error("uuid missing"));
            return null;
        }
        if (!body.get("uuid").asText().equals(owner)) {
            send(ex, 403, error("token belongs to another player"));
            return null;
        }
        return body;
    }

    private ObjectNode playtime(String uuid) {
        long seconds = playtimes.getOrDefault(uuid, 0L);
        return JSON.createObjectNode().put("uuid", uuid).put("playtime_seconds", seconds).put("playtime_hours", seconds / 3600.0);
    }

    private static JsonNode readBody(HttpExchange ex) {
        try {
            JsonNode node = JSON.readTree(ex.getRequestBody());
            return node != null && node.isObject() ? node : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static List<String> query(HttpExchange ex, String name) {
        List<String> values = new ArrayList<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                values.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static boolean isUuid(String s) {
        try {
            return UUID.fromString(s).toString().equals(s.toLowerCase());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static ObjectNode error(String message) {
        return JSON.createObjectNode().put("error", message);
    }

    private static void send(HttpExchange ex, int status, JsonNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /**
     * {@code --port N} (0 = any free port; default 0) and {@code --data FILE}; prints
     * "backend listening on 127.0.0.1:PORT" first, then answers until stopped.
     */
    public static void main(String[] args) throws Exception {
        int port = 0;
        Path data = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--data" -> data = Path.of(args[i + 1]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        StandInBackend backend = new StandInBackend(port, data);
        System.out.println("backend listening on 127.0.0.1:" + backend.start());
        Thread.currentThread().join();
    }
}
