package de.belretia.backend.client;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.belretia.Client;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * What every call to the backend at {@link Client#API_URL} shares: one HTTP client, one JSON
 * mapper (the models in {@code de.belretia.backend.model} are the wire format) and the URL helpers
 * the models' {@code toUrlQueryString} use.
 */
public final class ApiClient {

    public static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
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
}
