// Stand-in for Minecraft's Player: an avatar with a game profile (name and UUID).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.level.Level;

public abstract class Player extends Avatar {

    private final GameProfile profile;

    protected Player(Level level, GameProfile profile) {
        super(level, profile.id());
        this.profile = profile;
    }

    @Override
    public Component getName() {
        return Component.literal(profile.name());
    }

    @Override
    public float getEyeHeight() {
        // Chosen by the shift flag here; Minecraft takes it from the dimensions of the current
        // pose.
        return isShiftKeyDown() ? 1.27F : 1.62F;
    }
}
