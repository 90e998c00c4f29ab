package de.belretia.servervisuals;

/**
 * Visual configuration for a single registered server domain.
 *
 * @param iconUrl       remote URL for server list icon; null to skip
 * @param backgroundUrl remote URL for backgrounds; null to skip
 */
public record ServerVisuals(String iconUrl, String backgroundUrl) {
}
