/*
 * Shows a centred white hint near the top of the HUD while edit mode is on. register installs a
 * HUD entry whose factory builds the label once. tick does nothing until that label exists, then
 * swaps the label's text only when edit mode changes, using shown to remember what is displayed.
 */
package de.belretia.UIHelper;

import io.wispforest.owo.ui.component.LabelComponent;
import io.wispforest.owo.ui.component.UIComponents;
import io.wispforest.owo.ui.core.Color;
import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.Positioning;
import io.wispforest.owo.ui.hud.Hud;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class EditModeHint {
    private static LabelComponent label;
    /**
     * Mirrors whether the hint text is set, so tick touches the label only on transitions.
     */
    private static boolean shown = false;

    public static void register() {
        Hud.add(Identifier.fromNamespaceAndPath("citrus", "edit_mode_hint"), () -> {
            if (label == null) {
                label = UIComponents.label(Component.literal(""));
                label.color(Color.ofRgb(0xFFFFFF));
                label.horizontalTextAlignment(HorizontalAlignment.CENTER);
                // Relative 50, 5 places the label halfway across and 5 percent down.
                label.positioning(Positioning.relative(50, 5));
            }
            return label;
        });
    }

    public static void tick() {
        if (label == null) return;
        boolean editMode = DraggableHud.isEditMode();

        if (editMode && !shown) {
            label.text(Component.literal("Press Shift to exit"));
            shown = true;
        } else if (!editMode && shown) {
            label.text(Component.literal(""));
            shown = false;
        }
    }
}
