// Stand-in for Minecraft's Toast: a small notice in the corner that decides itself when to hide.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.sounds.SoundEvent;

public interface Toast {

    enum Visibility {
        SHOW,
        HIDE
    }

    Visibility getWantedVisibility();

    /** Called every frame with the time the toast has been fully visible. */
    void update(ToastManager manager, long fullyVisibleForMs);

    /** Played when the toast shows; null plays nothing. */
    SoundEvent getSoundEvent();

    void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleForMs);

    Object getToken();

    int width();

    int height();

    void onFinishedRendering();
}
