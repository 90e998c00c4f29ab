// Stand-in for Minecraft's SoundEvents: the two UI sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Holds only these two of Minecraft's many sound events.
 */
public final class SoundEvents {

    public static final Holder<SoundEvent> UI_BUTTON_CLICK = new Holder<>(
            new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "sound_event"), id("ui.button.click")),
            new SoundEvent(id("ui.button.click")));
    public static final SoundEvent UI_TOAST_IN = new SoundEvent(id("ui.toast.in"));

    private SoundEvents() {
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("minecraft", path);
    }
}
