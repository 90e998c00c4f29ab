// Stand-in for Minecraft's Registry: entries by id, each with one holder.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {

    private final Identifier id;
    private final Map<Identifier, Holder<T>> byId = new HashMap<>();
    private final Map<T, Identifier> keys = new HashMap<>();

    public Registry(Identifier id) {
        this.id = id;
    }

    public synchronized Holder<T> register(Identifier entryId, T value) {
        Holder<T> holder = new Holder<>(new ResourceKey<>(id, entryId), value);
        byId.put(entryId, holder);
        keys.put(value, entryId);
        return holder;
    }

    /** The holder registered under the id, or null. */
    public synchronized Holder<T> get(Identifier entryId) {
        return byId.get(entryId);
    }

    public synchronized Identifier getKey(T value) {
        return keys.get(value);
    }
}
