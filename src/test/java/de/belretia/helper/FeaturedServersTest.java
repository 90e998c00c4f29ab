/*
 * Checks that FeaturedServers decides by the entry's exact address: the name plays no part, and an
 * added port makes the address no longer match.
 */
package de.belretia.helper;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.multiplayer.ServerData;

import org.junit.jupiter.api.Test;

class FeaturedServersTest {
    @Test
    void featuredMeansTheExactAddressWhateverTheName() {
        // A matching address counts even though the name is unrelated.
        assertTrue(FeaturedServers.isFeatured(new ServerData("My list entry", "blockvale.example", ServerData.Type.OTHER)));
        // A name that equals a featured address does not count.
        assertFalse(FeaturedServers.isFeatured(new ServerData("Blockvale.example", "play.other.example", ServerData.Type.OTHER)));
        // The same host with an explicit port does not match.
        assertFalse(FeaturedServers.isFeatured(new ServerData("Blockvale", "blockvale.example:25566", ServerData.Type.OTHER)));
    }
}
