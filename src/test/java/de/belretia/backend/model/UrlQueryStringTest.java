/*
 * Checks that the generated backend models write only the fields that were set, as form parameters
 * with snake_case keys and percent-encoded values.
 */
package de.belretia.backend.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UrlQueryStringTest {
    @Test
    void setFieldsBecomeFormParametersWithEncodedValues() {
        // The colon and the comma in the value are percent-encoded, while the ampersand between
        // the pairs is not.
        assertEquals("ok=true&cosmetic=citrus%3Abackpack%2Ccitrus%3Aangel_halo",
                new CosmeticUpdate().ok(true).cosmetic("citrus:backpack,citrus:angel_halo").toUrlQueryString());
        // A space becomes %20 rather than a plus sign.
        assertEquals("uuid=a%20b%26c&playtime_hours=1.5",
                new Playtime().uuid("a b&c").playtimeHours(1.5).toUrlQueryString());
        // A model with no field set yields an empty string, not a lone separator.
        assertEquals("", new Playtime().toUrlQueryString());
    }

    @Test
    void prefixGivesDeepObjectKeys() {
        // With a prefix, each key is wrapped as prefix[key], and the brackets are left unencoded.
        assertEquals("p[uuid]=u&p[playtime_seconds]=7200",
                new Playtime().uuid("u").playtimeSeconds(7200L).toUrlQueryString("p"));
        assertEquals("item[ok]=false&item[uuid]=u", new CosmeticUpdate().ok(false).uuid("u").toUrlQueryString("item"));
    }
}
