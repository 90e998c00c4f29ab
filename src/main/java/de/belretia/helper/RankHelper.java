/*
 * Keeps a shared cache of rank names by player UUID, filled from an HTTP endpoint whose URL the
 * system property citrus.ranksUrl can override. getRankIcon turns cached names into display
 * strings. fetchAllRanks sends one asynchronous GET, and refreshIfNecessary decides when to call
 * it: not while a request runs, not after a success, and otherwise at most once every 30 seconds
 * after the last attempt.
 */
package de.belretia.helper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;

public class RankHelper {

    public static final ConcurrentHashMap<UUID, String> rankCache = new ConcurrentHashMap<>();
    private static final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private static volatile boolean fetched = false;
    private static volatile boolean inFlight = false;
    private static volatile long lastAttemptAt = 0L;
    private static final long RETRY_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30);
    private static final String RANKS_URL = System.getProperty("citrus.ranksUrl", "https://ranks-api.example/api/ranks");

    public static String getRankIcon(UUID uuid) {
        String rank = rankCache.get(uuid);
        // Null or none gives an empty string, and loading gives a single space. Each known name
        // maps to a fixed one-character string, and any other name gives an empty string.
        return rank == null || rank.equals("none") ? ""
                : rank.equals("loading") ? " "
                : switch (rank) {
            case "owner" -> "\uE001";
            case "admin" -> "\uE002";
            case "vip" -> "\uE003";
            case "dev" -> "\uE004";
            case "bughunter" -> "\uE005";
            case "default" -> "\uE099";
            default -> "";
        };
    }

    public static void fetchAllRanks() {
        if (inFlight) return;
        inFlight = true;
        // Recorded before sending, so the retry interval counts from the start of the attempt, not
        // its end.
        lastAttemptAt = System.currentTimeMillis();

        HttpRequest request = HttpRequest.newBuilder().uri(URI.create(RANKS_URL)).timeout(Duration.ofSeconds(10)).GET().build();

        client.sendAsync(request, HttpResponse.BodyHandlers.ofString()).whenComplete((response, error) -> {
            // Cleared first on every outcome, so a failure can be retried later.
            inFlight = false;
            if (error != null) {
                fetched = false;
                CitrusLogger.error(RankHelper.class, "Failed to fetch ranks: " + error.getMessage());
                return;
            }
            if (response.statusCode() == 200) {
                // The whole answer is read before the cache changes; an unreadable one keeps the
                // old ranks and is retried like a failed request.
                Map<UUID, String> ranks = new HashMap<>();
                try {
                    JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
                    for (var entry : json.entrySet()) {
                        // A single key that is not a UUID, or a value that is not a string,
                        // rejects the whole answer through the catch below.
                        UUID uuid = UUID.fromString(entry.getKey());
                        String rank = entry.getValue().getAsString();
                        ranks.put(uuid, rank);
                    }
                } catch (RuntimeException e) {
                    fetched = false;
                    CitrusLogger.error(RankHelper.class, "Failed to read ranks: " + e);
                    return;
                }
                // Replaces the cache instead of merging into it, so players left out of the new
                // answer lose their rank.
                rankCache.clear();
                rankCache.putAll(ranks);
                fetched = true;
                CitrusLogger.debug(RankHelper.class, "Fetched ranks for " + ranks.size() + " players");
                // Runs on the client thread. It resets each loaded player's name visibility to its
                // own current value, and it is skipped when no world is loaded.
                Minecraft.getInstance().execute(() -> {
                    var world = Minecraft.getInstance().level;
                    if (world != null) {
                        for (var player : world.players()) {
                            player.setCustomNameVisible(player.isCustomNameVisible());
                        }
                    }
                });
            } else {
                // Any status other than 200 counts as a failure and is retried after the interval.
                fetched = false;
                CitrusLogger.error(RankHelper.class, "Failed to fetch ranks: " + response.statusCode());
            }
        });
    }

    public static void refreshIfNecessary() {
        if (fetched || inFlight) return;
		// After a failed attempt at time 0, calls return early until 30_000 ms have passed. Once a
		// fetch succeeds, this path never fetches again.
		if (System.currentTimeMillis() - lastAttemptAt < RETRY_INTERVAL_MS) return;
        fetchAllRanks();
    }
}
