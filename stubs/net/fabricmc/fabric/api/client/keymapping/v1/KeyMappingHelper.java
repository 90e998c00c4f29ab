// Stand-in for Fabric API's KeyMappingHelper: registers a mod's key mapping with the game.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {

    private KeyMappingHelper() {
    }

    /** The mapping already receives its key's events once made; it is returned as given. */
    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        return keyMapping;
    }
}
