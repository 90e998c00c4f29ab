package de.belretia.backend.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.belretia.Client;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

/**
 * What every call to the backend at {@link Client#API_URL} shares: one HTTP client, one JSON
 * mapper (the models in {@code de.belretia.backend.model} are the wire format) and the URL helpers
 * the models' {@code toUrlQueryString} use.
 */
public final class ApiClient {

    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    public static final ObjectMapper MAPPER = new ObjectMapper();

    private ApiClient() {
    }

    /**
     * Percent-encodes a query value as UTF-8. A space becomes %20, not +.
     */
    public static String urlEncode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * The text of a query value: empty for null, else the value's own text (the models pass
     * String, Long, Double and Boolean).
     */
    public static String valueToString(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * A JSON request to the backend; {@code pathAndQuery} starts with a slash.
     */
    public static HttpRequest.Builder request(String pathAndQuery) {
        return HttpRequest.newBuilder(URI.create(Client.API_URL + pathAndQuery))
                .timeout(Duration.ofSeconds(10))
                .header("Accept", "application/json")
                .header("Content-Type", "application/json");
    }

    /**
     * A POST of the model as JSON, carrying the access token the backend gave at sign-in.
     */
    public static HttpRequest post(String path, String token, Object body) throws JsonProcessingException {
        return request(path).header("Authorization", "Bearer " + token)
                .POST(HttpRequest.BodyPublishers.ofString(MAPPER.writeValueAsString(body))).build();
    }

    /**
     * Sends the request off the calling thread. The future gives the body of a 200 answer and
     * fails on any other status or when the backend cannot be reached.
     */
    public static CompletableFuture<String> send(HttpRequest request) {
        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenApply(response -> {
            if (response.statusCode() != 200) {
                throw new IllegalStateException("status " + response.statusCode());
            }
            return response.body();
        });
    }
}
