package de.belretia.client;

import com.fasterxml.jackson.databind.JsonNode;

import de.belretia.backend.client.ApiClient;
import de.belretia.helper.CitrusLogger;

import java.net.http.HttpRequest;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;

/**
 * Signs the session's player in at the backend: POST /api/auth with
 * {@code {"uuid", "username"}} answers {@code {"uuid", "username", "token"}}. The game's own session
 * token is never sent.
 */
public final class BackendApiClient {

    private BackendApiClient() {
    }

    /**
     * Starts the sign-in and returns at once. Success fills {@link Authentication} and
     * {@link Verifier}; any failure is logged and leaves the player signed out.
     */
    public static void authorize() {
        User user = Minecraft.getInstance().getUser();
        String body = ApiClient.MAPPER.createObjectNode()
                .put("uuid", user.getProfileId().toString())
                .put("username", user.getName())
                .toString();
        HttpRequest request = ApiClient.request("/api/auth").POST(HttpRequest.BodyPublishers.ofString(body)).build();
        ApiClient.send(request).whenComplete((answer, error) -> {
            try {
                if (error != null) {
                    throw error;
                }
                JsonNode json = ApiClient.MAPPER.readTree(answer);
                Authentication.signIn(json.get("uuid").asText(), json.get("username").asText(), json.get("token").asText());
                Verifier.setAuthorized(true);
                CitrusLogger.info(BackendApiClient.class, "Signed in at the backend as {}", Authentication.getUsername());
            } catch (Throwable t) {
                Authentication.signOut();
                Verifier.setAuthorized(false);
                CitrusLogger.error(BackendApiClient.class, "Backend sign-in failed: {}", String.valueOf(t));
            }
        });
    }
}
