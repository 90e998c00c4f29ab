// Stand-in for Minecraft's MobEffect: a kind of status effect, known by its display name.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public class MobEffect {

    private final Component displayName;

    public MobEffect(Component displayName) {
        this.displayName = displayName;
    }

    public Component getDisplayName() {
        return displayName;
    }
}
