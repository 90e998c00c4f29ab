// Stand-in for Minecraft's Entity: position, rotation, id, level and the few flags the mod reads.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {

    private Level level;
    private final UUID uuid;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private boolean customNameVisible;
    private boolean removed;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    /** Moves the entity into another level, as a dimension change does. */
    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public abstract Component getName();

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /**
     * Fixed at 0 here; Minecraft returns the eye height of the entity's current dimensions.
     */
    public float getEyeHeight() {
        return 0.0F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /**
     * Fixed false here; Minecraft reads the entity's shift-key flag.
     */
    public boolean isShiftKeyDown() {
        return false;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    /**
     * Only removal counts here; Minecraft's LivingEntity also needs health above zero.
     */
    public boolean isAlive() {
        return !removed;
    }

    /** The entity leaves its level for good. */
    public void remove() {
        removed = true;
    }
}
