/*
 * Plays click and toast UI sounds, each skipped when the uiSounds config flag is off; the flag is
 * read on every call.
 */
package de.belretia.UIHelper;

import de.belretia.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

public class UISounds {

    public static void playClick() {
        if (!Config.get().uiSounds) return;
        // The click plays at pitch 2.0 and volume 2.0, while the toast uses pitch 1.5.
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 2.0f, 2.0f));
    }

    public static void playToast() {
        if (!Config.get().uiSounds) return;
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_TOAST_IN, 1.5f, 2.0f));
    }
}
