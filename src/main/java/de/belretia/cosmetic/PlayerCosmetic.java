package de.belretia.cosmetic;

import com.geckolib.animatable.GeoAnimatable;

/**
 * The animatable drawn for one cosmetic of one player; the manager keeps one per player and type
 * so each keeps its own animation state.
 */
public final class PlayerCosmetic implements GeoAnimatable {
}
