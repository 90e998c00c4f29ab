/*
 * Models a cosmetic update record with an ok flag, a uuid and a cosmetic name, mapped to JSON by
 * Jackson through the annotated getters and setters. Callers fill it either with the chaining
 * methods, which return this, or with the plain setters, which Jackson also uses when reading
 * JSON. equals, hashCode and toString all cover the same three fields. toUrlQueryString flattens
 * those fields into query parameters through ApiClient's encoding helpers.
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

/**
 * Fixes the serialized key order to ok, uuid, cosmetic; toUrlQueryString and toString emit the
 * fields in the same order.
 */
@JsonPropertyOrder({
        CosmeticUpdate.JSON_PROPERTY_OK,
        CosmeticUpdate.JSON_PROPERTY_UUID,
        CosmeticUpdate.JSON_PROPERTY_COSMETIC
})
public class CosmeticUpdate {
    public static final String JSON_PROPERTY_OK = "ok";
    // @Nonnull is only an annotation here: the no-arg constructor leaves all three fields null
    // until set, and the null checks in toUrlQueryString skip any field still unset.
    @Nonnull
    private Boolean ok;

    public static final String JSON_PROPERTY_UUID = "uuid";
    @Nonnull
    private String uuid;

    public static final String JSON_PROPERTY_COSMETIC = "cosmetic";
    @Nonnull
    private String cosmetic;

    public CosmeticUpdate() {
    }

    // Fluent variant of setOk that returns this, so calls chain as new
    // CosmeticUpdate().ok(x).uuid(y).cosmetic(z).
    public CosmeticUpdate ok(@Nonnull Boolean ok) {
        this.ok = ok;
        return this;
    }

    /**
     * Get ok
     *
     * @return ok
     **/
    @Nonnull
    @JsonProperty(value = JSON_PROPERTY_OK, required = true)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)

    public Boolean getOk() {
        return ok;
    }


    // Using the same property name on the getter and the setter ties both to one JSON key;
    // Include.ALWAYS writes the key even when the value is null.
    @JsonProperty(value = JSON_PROPERTY_OK, required = true)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setOk(@Nonnull Boolean ok) {
        this.ok = ok;
    }


    public CosmeticUpdate uuid(@Nonnull String uuid) {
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

    public CosmeticUpdate cosmetic(@Nonnull String cosmetic) {
        this.cosmetic = cosmetic;
        return this;
    }

    /**
     * Get cosmetic
     *
     * @return cosmetic
     **/
    @Nonnull
    @JsonProperty(value = JSON_PROPERTY_COSMETIC, required = true)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public String getCosmetic() {
        return cosmetic;
    }

    @JsonProperty(value = JSON_PROPERTY_COSMETIC, required = true)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setCosmetic(@Nonnull String cosmetic) {
        this.cosmetic = cosmetic;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // CosmeticUpdate, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CosmeticUpdate cosmeticUpdate = (CosmeticUpdate) o;
        return Objects.equals(this.ok, cosmeticUpdate.ok) &&
                Objects.equals(this.uuid, cosmeticUpdate.uuid) &&
                Objects.equals(this.cosmetic, cosmeticUpdate.cosmetic);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects hash alike.
        return Objects.hash(ok, uuid, cosmetic);
    }


    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class CosmeticUpdate {\n");
        sb.append("    ok: ").append(toIndentedString(ok)).append("\n");
        sb.append("    uuid: ").append(toIndentedString(uuid)).append("\n");
        sb.append("    cosmetic: ").append(toIndentedString(cosmetic)).append("\n");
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
        // Indents the continuation lines of a nested value's text so they line up under its field
        // label; a null value prints as the literal null.
        return o.toString().replace("\n", "\n    ");
    }


    public String toUrlQueryString() {
        return toUrlQueryString(null);
    }

    public String toUrlQueryString(String prefix) {
        String suffix = "";
        String containerSuffix = "";
        String containerPrefix = "";
        // A null prefix gives flat keys; a non-null prefix wraps each key in brackets after it,
        // e.g. prefix "item" makes item[uuid]=… .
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

        // Fields are joined by & in declaration order and null fields are skipped, so with only
        // uuid and cosmetic set the result is uuid=…&cosmetic=… with no ok entry.
        StringJoiner joiner = new StringJoiner("&");

        // add `ok` to the URL query string
        if (getOk() != null) {
            joiner.add(String.format(Locale.ROOT, "%sok%s=%s",
                    prefix,
                    suffix,
                    ApiClient.urlEncode(ApiClient.valueToString(getOk()))));
        }

        // add `uuid` to the URL query string
        if (getUuid() != null) {
            joiner.add(String.format(Locale.ROOT, "%suuid%s=%s",
                    prefix,
                    suffix,
                    ApiClient.urlEncode(ApiClient.valueToString(getUuid()))));
        }

        // add `cosmetic` to the URL query string
        if (getCosmetic() != null) {
            joiner.add(String.format(Locale.ROOT, "%scosmetic%s=%s",
                    prefix,
                    suffix,
                    ApiClient.urlEncode(ApiClient.valueToString(getCosmetic()))));
        }

        // Empty string when every field is null.
        return joiner.toString();
    }
}
