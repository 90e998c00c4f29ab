package de.belretia.cosmetic;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * The cosmetics one player wears, in the order they were picked; nothing draws while visible is
 * false.
 */
public record CosmeticData(List<Identifier> ids, boolean visible) {
}
