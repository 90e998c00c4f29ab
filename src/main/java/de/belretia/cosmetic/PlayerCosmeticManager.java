package de.belretia.cosmetic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

/**
 * Each player's cosmetics as the backend (or the local picker) last gave them, the animatables
 * drawn for them, and the flag that is set while a UI preview draws.
 */
public final class PlayerCosmeticManager {

    private static final Map<UUID, CosmeticData> COSMETICS = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<CosmeticType, PlayerCosmetic>> ANIMATABLES = new ConcurrentHashMap<>();
    private static volatile boolean previewDrawing;

    private PlayerCosmeticManager() {
    }

    /**
     * Takes "none" or comma-separated "namespace:path" ids. Parts without a colon (such as "none")
     * or that are no valid id are skipped; with no id left the player has no cosmetic.
     */
    public static void setCosmeticFromServer(UUID playerId, String cosmetic) {
        List<Identifier> ids = new ArrayList<>();
        for (String part : cosmetic.split(",")) {
            String trimmed = part.trim();
            if (trimmed.indexOf(':') < 0) continue;
            try {
                ids.add(Identifier.parse(trimmed));
            } catch (RuntimeException ignored) {
            }
        }
        if (ids.isEmpty()) {
            COSMETICS.remove(playerId);
        } else {
            COSMETICS.put(playerId, new CosmeticData(List.copyOf(ids), true));
        }
    }

    public static Optional<CosmeticData> getCosmetic(UUID playerId) {
        return Optional.ofNullable(COSMETICS.get(playerId));
    }

    /** Shows the preview in place of the player's cosmetic; the caller keeps what was there. */
    public static void setCosmeticPreview(UUID playerId, CosmeticData preview) {
        COSMETICS.put(playerId, preview);
    }

    /** Puts back what was there before the preview; null means the player had none. */
    public static void removeCosmeticPreview(UUID playerId, CosmeticData previous) {
        if (previous == null) {
            COSMETICS.remove(playerId);
        } else {
            COSMETICS.put(playerId, previous);
        }
    }

    public static void setHideNametagInPreview(boolean drawing) {
        previewDrawing = drawing;
    }

    /**
     * True while a preview draws, so the player's cosmetics show even if the player is invisible, and
     * no name tag is drawn.
     */
    public static boolean isForceVisibleInPreview() {
        return previewDrawing;
    }

    public static PlayerCosmetic getOrCreateAnimatable(UUID playerId, CosmeticType type) {
        return ANIMATABLES.computeIfAbsent(playerId, id -> new ConcurrentHashMap<>())
                .computeIfAbsent(type, t -> new PlayerCosmetic());
    }

    public static void clear() {
        COSMETICS.clear();
        ANIMATABLES.clear();
    }
}
