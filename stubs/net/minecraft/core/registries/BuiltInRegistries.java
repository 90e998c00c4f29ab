// Stand-in for Minecraft's BuiltInRegistries: the mob effect registry the mod reads effect ids from.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

public final class BuiltInRegistries {

    public static final Registry<MobEffect> MOB_EFFECT =
            new Registry<>(Identifier.fromNamespaceAndPath("minecraft", "mob_effect"));

    private BuiltInRegistries() {
    }
}
