/*
 * Four voice chat modes, each with a display label, and a helper that steps to the next mode.
 */
package de.belretia.voice;

public enum VoiceMode {
    OFF("OFF"),
    SERVER("Server Call"),
    CLIENT("Client Call"),
    AUTO("Auto");

    private final String displayName;

    VoiceMode(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Follows declaration order and wraps around, so AUTO goes to OFF; reordering the constants
     * changes the cycle.
     */
    public static VoiceMode cycle(VoiceMode current) {
        VoiceMode[] modes = values();
        return modes[(current.ordinal() + 1) % modes.length];
    }
}
