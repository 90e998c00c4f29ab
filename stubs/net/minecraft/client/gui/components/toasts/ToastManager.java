// Stand-in for Minecraft's ToastManager: up to five toasts show at once, the rest wait. Each frame a
// shown toast is updated with its visible time and drawn (only its text is kept); one that wants to hide is
// dropped and told it finished. A toast's sound plays when it shows.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;

public class ToastManager {

    private static final int SLOTS = 5;

    /** A shown toast and how long it has been visible. */
    public static final class Shown {
        public final Toast toast;
        public long visibleMs;
        /** The text it drew in its last frame. */
        public List<String> texts = List.of();

        Shown(Toast toast) {
            this.toast = toast;
        }
    }

    private final Deque<Toast> queued = new ArrayDeque<>();
    private final List<Shown> shown = new ArrayList<>();

    public synchronized void addToast(Toast toast) {
        queued.add(toast);
    }

    /** Stand-in only: one frame, frameMs after the last one. */
    public synchronized void render(Minecraft minecraft, long frameMs) {
        while (shown.size() < SLOTS && !queued.isEmpty()) {
            Toast toast = queued.poll();
            SoundEvent sound = toast.getSoundEvent();
            if (sound != null) minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0F, 1.0F));
            shown.add(new Shown(toast));
        }
        for (Shown s : new ArrayList<>(shown)) {
            s.toast.update(this, s.visibleMs);
            if (s.toast.getWantedVisibility() == Toast.Visibility.HIDE) {
                shown.remove(s);
                s.toast.onFinishedRendering();
                continue;
            }
            List<String> texts = new ArrayList<>();
            s.toast.extractRenderState(new GuiGraphicsExtractor(texts), minecraft.font, s.visibleMs);
            s.texts = texts;
            s.visibleMs += frameMs;
        }
    }

    /** Stand-in only: the toasts showing now. */
    public synchronized List<Shown> shown() {
        return List.copyOf(shown);
    }
}
