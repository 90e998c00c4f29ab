// Stand-in for Minecraft's Avatar: a living entity with a player-shaped body.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public abstract class Avatar extends LivingEntity {

    protected Avatar(Level level, UUID uuid) {
        super(level, uuid);
    }
}
