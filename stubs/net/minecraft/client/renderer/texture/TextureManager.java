// Stand-in for Minecraft's TextureManager: remembers the textures registered under each id.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public class TextureManager {

    private final Map<Identifier, DynamicTexture> textures = new ConcurrentHashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        textures.put(id, texture);
    }

    /** The texture registered under the id, or null. */
    public DynamicTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
