package de.belretia.cosmetic;

import com.geckolib.animatable.GeoAnimatable;

import java.util.UUID;

/**
 * The animatable drawn for one cosmetic of one player; the manager keeps one per player and type
 * so each keeps its own animation state.
 */
public final class PlayerCosmetic implements GeoAnimatable {

    private final UUID playerId;
    private final CosmeticType type;

    public PlayerCosmetic(UUID playerId, CosmeticType type) {
        this.playerId = playerId;
        this.type = type;
    }
}
