package de.belretia.cosmetic;

import java.util.UUID;

/**
 * What the cosmetic layer needs from a player's render state: whose cosmetics, which ones, and the
 * partial tick they are drawn at.
 */
public record CosmeticRenderData(UUID playerId, CosmeticData cosmetic, float partialTick) {
}
