// Stand-in for Minecraft's ResourceKey: the id of an entry together with the registry it lives in.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier identifier) {

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + identifier + "]";
    }
}
