// Stand-in for Minecraft's LocalPlayer: the client's own player; it sneaks while the sneak key is
// held.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {

    public LocalPlayer(Level level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public boolean isShiftKeyDown() {
        return Minecraft.getInstance().options.keyShift.isDown();
    }
}
