// Stand-in for Minecraft's SimpleSoundInstance: one sound to play, with its pitch and volume.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent sound, float pitch, float volume) {

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, pitch, volume);
    }

    @Override
    public String toString() {
        return sound.location() + " pitch " + pitch + " volume " + volume;
    }
}
