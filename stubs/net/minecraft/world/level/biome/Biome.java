// Stand-in for Minecraft's Biome: only its registry key (held by the Holder) is read.
package net.minecraft.world.level.biome;

public class Biome {
}
