// Stand-in for Minecraft's RemotePlayer: another player in the client's level.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class RemotePlayer extends Player {

    public RemotePlayer(Level level, GameProfile profile) {
        super(level, profile);
    }
}
