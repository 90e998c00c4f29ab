package de.belretia.client;

import de.belretia.backend.client.ApiClient;
import de.belretia.backend.model.Playtime;
import de.belretia.helper.CitrusLogger;

import java.net.http.HttpRequest;

/**
 * Playtime: what the backend holds for the signed-in player (GET /api/playtime?uuid=U, fetched
 * once) plus what is counted since start, 20 ticks to the second. The total goes back every
 * {@link #SEND_EVERY_SECONDS} counted seconds (POST /api/playtime with the access token).
 */
public final class PlaytimeTracker {

    private static final int SEND_EVERY_SECONDS = 10;
    private static final long FETCH_RETRY_MS = 30_000;

    /**
     * Ticks counted since start; touched on the client thread only.
     */
    private static int ticks;
    private static volatile long storedSeconds;
    private static volatile boolean loaded;
    private static volatile boolean fetching;
    private static volatile long lastFetchAt;

    private PlaytimeTracker() {
    }

    /**
     * Runs each client tick while playing and not paused.
     */
    public static void tick() {
        ticks++;
        if (!loaded) {
            fetchIfDue();
        } else if (ticks % (SEND_EVERY_SECONDS * 20) == 0) {
            send();
        }
    }

    public static int getCurrentPlaytimeSeconds() {
        return (int) (storedSeconds + ticks / 20);
    }

    private static void fetchIfDue() {
        String uuid = Authentication.getUuid();
        // Waits for the sign-in; after a failed fetch it tries again at most every 30 s.
        if (uuid == null || fetching || lastFetchAt != 0 && System.currentTimeMillis() - lastFetchAt < FETCH_RETRY_MS) return;
        fetching = true;
        lastFetchAt = System.currentTimeMillis();
        HttpRequest request = ApiClient.request("/api/playtime?" + new Playtime().uuid(uuid).toUrlQueryString()).GET().build();
        ApiClient.send(request).whenComplete((body, error) -> {
            try {
                if (error != null) {
                    throw error;
                }
                Playtime playtime = ApiClient.MAPPER.readValue(body, Playtime.class);
                storedSeconds = playtime.getPlaytimeSeconds() == null ? 0 : playtime.getPlaytimeSeconds();
                loaded = true;
            } catch (Throwable t) {
                CitrusLogger.error(PlaytimeTracker.class, "Failed to fetch playtime: {}", String.valueOf(t));
            } finally {
                fetching = false;
            }
        });
    }

    private static void send() {
        String uuid = Authentication.getUuid();
        String token = Authentication.getAccessToken();
        if (uuid == null || token == null) return;
        long seconds = getCurrentPlaytimeSeconds();
        HttpRequest request;
        try {
            request = ApiClient.post("/api/playtime", token, new Playtime().uuid(uuid).playtimeSeconds(seconds).playtimeHours(seconds / 3600.0));
        } catch (Exception e) {
            CitrusLogger.error(PlaytimeTracker.class, "Failed to send playtime", e);
            return;
        }
        ApiClient.send(request).whenComplete((body, error) -> {
            if (error != null) {
                CitrusLogger.error(PlaytimeTracker.class, "Failed to send playtime: {}", String.valueOf(error));
            }
        });
    }
}
