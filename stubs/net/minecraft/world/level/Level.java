// Stand-in for Minecraft's (client) Level: a dimension with its players and the biome of each chunk
// column (a dimension default where none was set).
package net.minecraft.world.level;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;

/**
 * Keeps only players and biomes; Minecraft's Level also holds blocks, entities and much more.
 */
public class Level {

    private static final Identifier DIMENSION = Identifier.fromNamespaceAndPath("minecraft", "dimension");
    private static final Identifier BIOME = Identifier.fromNamespaceAndPath("minecraft", "worldgen/biome");
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(DIMENSION, Identifier.fromNamespaceAndPath("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = new ResourceKey<>(DIMENSION, Identifier.fromNamespaceAndPath("minecraft", "the_nether"));
    public static final ResourceKey<Level> END = new ResourceKey<>(DIMENSION, Identifier.fromNamespaceAndPath("minecraft", "the_end"));

    private final ResourceKey<Level> dimension;
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final Map<Long, Holder<Biome>> biomes = new ConcurrentHashMap<>();
    private final Holder<Biome> defaultBiome;

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        String biome = dimension == NETHER ? "nether_wastes" : dimension == END ? "the_end" : "plains";
        this.defaultBiome = biome(Identifier.fromNamespaceAndPath("minecraft", biome));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public List<Player> players() {
        return players;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    public void addPlayer(Player player) {
        players.add(player);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biomes.getOrDefault(column(pos), defaultBiome);
    }

    /** Sets the biome of the 16x16 column holding pos. */
    public void setBiome(BlockPos pos, Identifier biomeId) {
        biomes.put(column(pos), biome(biomeId));
    }

    /**
     * Keys a whole 16x16 column at every height, while Minecraft stores biomes per 4x4x4 cell, so
     * biomes that differ by height cannot be set here.
     */
    private static long column(BlockPos pos) {
        return ((long) (pos.x() >> 4) << 32) | ((pos.z() >> 4) & 0xFFFFFFFFL);
    }

    private static Holder<Biome> biome(Identifier id) {
        return new Holder<>(new ResourceKey<>(BIOME, id), new Biome());
    }
}
