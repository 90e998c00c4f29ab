/*
 * Models a player's accumulated playtime, given both as whole seconds and as fractional hours and
 * keyed by a uuid string, and maps it to JSON with Jackson through the annotated accessors. The
 * seconds and hours are stored independently: no code here derives one from the other, so a caller
 * setting 7200 seconds must also set 2.0 hours itself if the two should agree. Value equality,
 * hashing, debug text and query-string flattening all run over the same three fields in the order
 * uuid, seconds, hours.
 */
package de.belretia.backend.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import de.belretia.backend.client.ApiClient;

import java.util.Locale;
import java.util.Objects;
import java.util.StringJoiner;

import javax.annotation.Nonnull;

@JsonPropertyOrder({
        Playtime.JSON_PROPERTY_UUID,
        Playtime.JSON_PROPERTY_PLAYTIME_SECONDS,
        Playtime.JSON_PROPERTY_PLAYTIME_HOURS
})
public class Playtime {
    public static final String JSON_PROPERTY_UUID = "uuid";
    @Nonnull
    private String uuid;

    public static final String JSON_PROPERTY_PLAYTIME_SECONDS = "playtime_seconds";
    // Boxed Long, so an unset value stays null and is left out of the query string instead of
    // appearing as 0.
    @Nonnull
    private Long playtimeSeconds;

    public static final String JSON_PROPERTY_PLAYTIME_HOURS = "playtime_hours";
    // Boxed Double with the same null handling; the JSON key playtime_hours is snake case while
    // the Java property is camel case, and the JsonProperty names bridge the two.
    @Nonnull
    private Double playtimeHours;

    public Playtime() {
    }

    public Playtime uuid(@Nonnull String uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * Get uuid
     *
     * @return uuid
     **/
    @Nonnull
    @JsonProperty(value = JSON_PROPERTY_UUID, required = true)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public String getUuid() {
        return uuid;
    }

    @JsonProperty(value = JSON_PROPERTY_UUID, required = true)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setUuid(@Nonnull String uuid) {
        this.uuid = uuid;
    }

    // Fluent setter that returns this for chaining; like setPlaytimeSeconds it stores the
    // reference as given, so it accepts null despite @Nonnull.
    public Playtime playtimeSeconds(@Nonnull Long playtimeSeconds) {
        this.playtimeSeconds = playtimeSeconds;
        return this;
    }

    /**
     * Get playtimeSeconds
     *
     * @return playtimeSeconds
     **/
    @Nonnull
    @JsonProperty(value = JSON_PROPERTY_PLAYTIME_SECONDS, required = true)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)

    public Long getPlaytimeSeconds() {
        return playtimeSeconds;
    }

    // Shares the playtime_seconds key with the getter, so Jackson reads and writes the same JSON
    // field through this pair.
    @JsonProperty(value = JSON_PROPERTY_PLAYTIME_SECONDS, required = true)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)

    public void setPlaytimeSeconds(@Nonnull Long playtimeSeconds) {
        this.playtimeSeconds = playtimeSeconds;
    }

    public Playtime playtimeHours(@Nonnull Double playtimeHours) {
        this.playtimeHours = playtimeHours;
        return this;
    }

    /**
     * Get playtimeHours
     *
     * @return playtimeHours
     **/
    @Nonnull
    @JsonProperty(value = JSON_PROPERTY_PLAYTIME_HOURS, required = true)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)

    public Double getPlaytimeHours() {
        return playtimeHours;
    }

    @JsonProperty(value = JSON_PROPERTY_PLAYTIME_HOURS, required = true)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)

    public void setPlaytimeHours(@Nonnull Double playtimeHours) {
        this.playtimeHours = playtimeHours;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Playtime playtime = (Playtime) o;
        // Objects.equals on the Double goes through Double.equals, which compares bit patterns:
        // two NaN hours values count as equal, while 0.0 and -0.0 do not.
        return Objects.equals(this.uuid, playtime.uuid) &&
                Objects.equals(this.playtimeSeconds, playtime.playtimeSeconds) &&
                Objects.equals(this.playtimeHours, playtime.playtimeHours);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since Double.hashCode uses the same bits, so NaN values hash
        // alike.
        return Objects.hash(uuid, playtimeSeconds, playtimeHours);
    }


    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class Playtime {\n");
        sb.append("    uuid: ").append(toIndentedString(uuid)).append("\n");
        // Labels use the Java names (playtimeSeconds), not the JSON keys that the query string
        // uses.
        sb.append("    playtimeSeconds: ").append(toIndentedString(playtimeSeconds)).append("\n");
        sb.append("    playtimeHours: ").append(toIndentedString(playtimeHours)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }


    public String toUrlQueryString() {
        return toUrlQueryString(null);
    }

    public String toUrlQueryString(String prefix) {
        String suffix = "";
        String containerSuffix = "";
        String containerPrefix = "";
        // With a null prefix the keys are bare; with prefix "p" they become p[uuid],
        // p[playtime_seconds] and p[playtime_hours].
        if (prefix == null) {
            // style=form, explode=true, e.g. /pet?name=cat&type=manx
            prefix = "";
        } else {
            // deepObject style e.g. /pet?id[name]=cat&id[type]=manx
            prefix = prefix + "[";
            suffix = "]";
            containerSuffix = "]";
            containerPrefix = "[";
        }

        StringJoiner joiner = new StringJoiner("&");

        // add `uuid` to the URL query string
        if (getUuid() != null) {
            joiner.add(String.format(Locale.ROOT, "%suuid%s=%s",
                    prefix,
                    suffix,
                    ApiClient.urlEncode(ApiClient.valueToString(getUuid()))));
        }

        // add `playtime_seconds` to the URL query string
        if (getPlaytimeSeconds() != null) {
            // The key is the JSON name playtime_seconds, so a query like
            // playtime_seconds=…&playtime_hours=… matches the serialized field names.
            joiner.add(String.format(Locale.ROOT, "%splaytime_seconds%s=%s",
                    prefix,
                    suffix,
                    ApiClient.urlEncode(ApiClient.valueToString(getPlaytimeSeconds()))));
        }

        // add `playtime_hours` to the URL query string
        if (getPlaytimeHours() != null) {
            joiner.add(String.format(Locale.ROOT, "%splaytime_hours%s=%s",
                    prefix,
                    suffix,
                    ApiClient.urlEncode(ApiClient.valueToString(getPlaytimeHours()))));
        }

        // Empty string if all three fields are null; otherwise the non-null entries joined by &.
        return joiner.toString();
    }
}
