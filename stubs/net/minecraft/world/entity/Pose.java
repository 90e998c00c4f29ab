// Stand-in for Minecraft's Pose: the body poses the render state reports.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    FALL_FLYING,
    CROUCHING
}
