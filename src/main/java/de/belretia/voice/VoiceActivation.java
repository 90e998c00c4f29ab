/*
 * Two ways the microphone can be triggered, push-to-talk or voice, each with a display label.
 */
package de.belretia.voice;

public enum VoiceActivation {
    PTT("Push to Talk"),
    VOICE("Voice Activation");

    private final String displayName;

    VoiceActivation(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
