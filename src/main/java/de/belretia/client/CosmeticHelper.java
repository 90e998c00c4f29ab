package de.belretia.client;

import com.fasterxml.jackson.core.type.TypeReference;

import de.belretia.backend.client.ApiClient;
import de.belretia.backend.model.CosmeticUpdate;
import de.belretia.cosmetic.PlayerCosmeticManager;
import de.belretia.helper.CitrusLogger;

import java.net.http.HttpRequest;
import java.util.List;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;

/**
 * Cosmetics at the backend. A selection is "none" or comma-separated cosmetic ids.
 * POST /api/cosmetics (with the access token) stores the player's own; GET
 * /api/cosmetics?uuid=A&amp;uuid=B answers a list of {@link CosmeticUpdate}, one per player asked.
 */
public final class CosmeticHelper {

    private static final long POLL_INTERVAL_SECONDS = 5;
    private static final ScheduledExecutorService POLLER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Citrus-CosmeticPolling");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Counts starts and stops, so answers to a poll of an earlier session are dropped.
     */
    private static volatile int session;
    private static volatile boolean inFlight;
    private static ScheduledFuture<?> task;

    private CosmeticHelper() {
    }

    /**
     * Sends the player's selection to the backend off the client thread. Nothing is sent while
     * signed out.
     */
    public static void setCosmetic(String cosmetic) {
        String uuid = Authentication.getUuid();
        String token = Authentication.getAccessToken();
        if (uuid == null || token == null) {
            CitrusLogger.warn(CosmeticHelper.class, "Not signed in at the backend; cosmetic '{}' not sent", cosmetic);
            return;
        }
        HttpRequest request;
        try {
            request = ApiClient.post("/api/cosmetics", token, new CosmeticUpdate().uuid(uuid).cosmetic(cosmetic));
        } catch (Exception e) {
            CitrusLogger.error(CosmeticHelper.class, "Failed to send cosmetic", e);
            return;
        }
        ApiClient.send(request).whenComplete((body, error) -> {
            if (error != null) {
                CitrusLogger.error(CosmeticHelper.class, "Failed to send cosmetic: {}", String.valueOf(error));
            } else {
                CitrusLogger.debug(CosmeticHelper.class, "Cosmetic '{}' saved at the backend", cosmetic);
            }
        });
    }

    /**
     * Polls the cosmetics of the players in the level every few seconds until {@link #stopPolling()}.
     */
    public static synchronized void startPolling() {
        if (task != null) return;
        int current = ++session;
        task = POLLER.scheduleWithFixedDelay(() -> poll(current), 0, POLL_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    public static synchronized void stopPolling() {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
        session++;
    }

    private static void poll(int current) {
        if (inFlight || current != session) return;
        inFlight = true;
        Minecraft mc = Minecraft.getInstance();
        // The level's players are read on the client thread; the request itself runs off it.
        mc.execute(() -> {
            StringJoiner query = new StringJoiner("&");
            if (mc.level != null) {
                for (var player : mc.level.players()) {
                    query.add(new CosmeticUpdate().uuid(player.getUUID().toString()).toUrlQueryString());
                }
            }
            if (query.length() == 0 || current != session) {
                inFlight = false;
                return;
            }
            HttpRequest request = ApiClient.request("/api/cosmetics?" + query).GET().build();
            ApiClient.send(request).whenComplete((body, error) -> {
                inFlight = false;
                try {
                    if (error != null) {
                        throw error;
                    }
                    List<CosmeticUpdate> updates = ApiClient.MAPPER.readValue(body, new TypeReference<List<CosmeticUpdate>>() {
                    });
                    mc.execute(() -> {
                        if (current != session) return;
                        for (CosmeticUpdate update : updates) {
                            if (Boolean.TRUE.equals(update.getOk()) && update.getUuid() != null && update.getCosmetic() != null) {
                                PlayerCosmeticManager.setCosmeticFromServer(UUID.fromString(update.getUuid()), update.getCosmetic());
                            }
                        }
                    });
                } catch (Throwable t) {
                    CitrusLogger.error(CosmeticHelper.class, "Failed to fetch cosmetics: {}", String.valueOf(t));
                }
            });
        });
    }
}
