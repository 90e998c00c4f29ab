// Stand-in for Minecraft's SoundManager: nothing is heard; it remembers every sound played.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {

    private final List<SimpleSoundInstance> played = new ArrayList<>();

    public synchronized void play(SimpleSoundInstance sound) {
        played.add(sound);
    }

    /** Stand-in only: every sound played so far, oldest first. */
    public synchronized List<SimpleSoundInstance> played() {
        return List.copyOf(played);
    }
}
