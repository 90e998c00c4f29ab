/*
 * Maps server domains to icon and background URLs taken from a remote manifest. fetchManifestAsync
 * starts a daemon thread that waits two seconds and requests MANIFEST_BASE + "/api/manifest". On
 * status 200 it empties MAPPINGS, refills it through register, and then asks
 * ServerVisualsTextureCache to load each URL. get strips the port, lowercases the host, and tries
 * exact domain matches before subdomain matches, in list order.
 */
package de.belretia.servervisuals;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import de.belretia.helper.CitrusLogger;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Central registry mapping server domains to their visual assets.
 * Entries are loaded from a remote manifest by {@link #fetchManifestAsync()}.
 */
public final class ServerVisualsRegistry {

    /**
     * Copy-on-write lets get iterate while the manifest thread clears and refills the list, so a
     * lookup sees whatever entries exist at that moment.
     */
    private static final CopyOnWriteArrayList<Mapping> MAPPINGS = new CopyOnWriteArrayList<>();
    /**
     * Can be overridden with the citrus.visualsUrl system property, and is concatenated with
     * manifest paths with no separator added.
     */
    private static final String MANIFEST_BASE = System.getProperty("citrus.visualsUrl", "https://visuals-api.example");

    /**
     * Register visuals for a domain. URLs must be fully qualified.
     * Matching is done against the server hostname and all subdomains.
     */
    public static void register(String domain, String iconUrl, String backgroundUrl) {
        // Lowercasing pairs with the lowercased host in get. Registering a domain twice adds a
        // second entry, and the earlier entry wins.
        MAPPINGS.add(new Mapping(domain.toLowerCase(), new ServerVisuals(iconUrl, backgroundUrl)));
    }

    /**
     * Returns the visuals for the given server address, or null if none registered.
     * Exact host matches win over subdomain matches.
     */
    public static ServerVisuals get(String address) {
        if (address == null || address.isEmpty()) return null;
        String host = stripPort(address).toLowerCase();
        for (Mapping m : MAPPINGS) {
            if (host.equals(m.domain())) return m.visuals();
        }
        for (Mapping m : MAPPINGS) {
            // The leading dot keeps "badexample.net" from matching "example.net", while
            // "mc.example.net" does match.
            if (host.endsWith("." + m.domain())) return m.visuals();
        }
        return null;
    }

    /**
     * Fetches the visuals manifest and registers all entries,
     * then pre-downloads all icon/background textures.
     * Runs on a background daemon thread after a short delay.
     */
    public static void fetchManifestAsync() {
        Thread thread = new Thread(() -> {
            try {
                // Short delay before fetching (~2 seconds)
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
                return;
            }
            try {
                String manifestUrl = MANIFEST_BASE + "/api/manifest";
                CitrusLogger.info(ServerVisualsRegistry.class, "[Citrus ServerVisuals] Fetching manifest from {}", manifestUrl);

                HttpClient client = HttpClient.newHttpClient();
                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(manifestUrl))
                        .timeout(Duration.ofSeconds(10))
                        .GET()
                        .build();

                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                // Returning before the clear keeps the previously registered mappings.
                if (response.statusCode() != 200) {
                    CitrusLogger.warn(ServerVisualsRegistry.class, "[Citrus ServerVisuals] Manifest fetch failed: status {}", response.statusCode());
                    return;
                }

                // The list is cleared before parsing, so a body that fails partway leaves only the
                // entries registered before the failure.
                MAPPINGS.clear();

                JsonArray arr = new Gson().fromJson(response.body(), JsonArray.class);

                for (int i = 0; i < arr.size(); i++) {
                    // Each element is a domain, an icon path and a background path. For example,
                    // ["example.net", "/i.png", "/b.png"] gives an icon URL of MANIFEST_BASE +
                    // "/i.png".
                    JsonArray entry = arr.get(i).getAsJsonArray();
                    String domain = entry.get(0).getAsString();
                    String iconPath = entry.get(1).getAsString();
                    String bgPath = entry.get(2).getAsString();

                    String iconUrl = MANIFEST_BASE + iconPath;
                    String bgUrl = MANIFEST_BASE + bgPath;

                    register(domain, iconUrl, bgUrl);
                    CitrusLogger.info(ServerVisualsRegistry.class, "[Citrus ServerVisuals] Registered '{}' icon={} bg={}",
                            domain, iconUrl, bgUrl);
                }

                // Pre-download all textures
                CitrusLogger.info(ServerVisualsRegistry.class, "[Citrus ServerVisuals] Loaded {} entries from manifest, pre-downloading textures...", MAPPINGS.size());
                for (Mapping m : MAPPINGS) {
                    ServerVisuals v = m.visuals();
                    if (v.iconUrl() != null) {
                        // This runs on the background thread, so the download happens here and
                        // texture registration is handed to the client thread. The returned entry
                        // is ignored.
                        ServerVisualsTextureCache.getOrLoadUrl(v.iconUrl());
                    }
                    if (v.backgroundUrl() != null) {
                        ServerVisualsTextureCache.getOrLoadUrl(v.backgroundUrl());
                    }
                }
                CitrusLogger.info(ServerVisualsRegistry.class, "[Citrus ServerVisuals] All textures downloaded");

            } catch (Exception e) {
                // Network, timeout, JSON and cast failures all end here after logging, with no
                // retry.
                CitrusLogger.error(ServerVisualsRegistry.class, "[Citrus ServerVisuals] Failed to fetch manifest", e);
            }
        }, "ServerVisuals-Manifest");
        // The thread is a daemon, so a pending fetch does not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.start();
    }

    private static String stripPort(String address) {
        int colonIndex = address.lastIndexOf(':');
        // Only the last colon counts, and an index of 0 keeps the address whole. For example,
        // "Play.Example.net:25565" becomes "Play.Example.net", which get then lowercases.
        if (colonIndex > 0) return address.substring(0, colonIndex);
        return address;
    }

    private record Mapping(String domain, ServerVisuals visuals) {
    }
}
