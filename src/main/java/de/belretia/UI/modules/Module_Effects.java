/*
 * Shows the player's active status effects as a HUD column with one row per effect: an 18 by 18
 * icon, then optionally the effect's name and a grey remaining-time label. register installs a
 * provider that creates the container lazily; tick shows the panel when the module is enabled and
 * the player has any effect, hides and clears it once either stops being true, and otherwise
 * rebuilds every row or only refreshes the timers. rows and lastEffects mirror the container's
 * children by index, and rebuildRows reuses lastEffects when the name or timer toggle changes.
 * Setters save their value to the shared Config.
 */
package de.belretia.UI.modules;

import de.belretia.Config;
import de.belretia.UIHelper.SurfaceUtil;

import io.wispforest.owo.ui.component.LabelComponent;
import io.wispforest.owo.ui.component.UIComponents;
import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.container.UIContainers;
import io.wispforest.owo.ui.core.Color;
import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.Insets;
import io.wispforest.owo.ui.core.Positioning;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.Surface;
import io.wispforest.owo.ui.core.VerticalAlignment;
import io.wispforest.owo.ui.hud.Hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class Module_Effects {

    public static FlowLayout effectsContainer;
    /**
     * Row layouts in the same order as the container's children and as lastEffects, so index i in
     * each refers to the same effect.
     */
    private static final java.util.List<FlowLayout> rows = new java.util.ArrayList<>();
    /**
     * Snapshot of the effect list from the previous tick; it starts empty, so the first tick with
     * effects always counts as a change.
     */
    private static java.util.List<net.minecraft.world.effect.MobEffectInstance> lastEffects =
            java.util.List.of();
    private static final Config CONFIG = Config.get();

    static boolean toggle       = CONFIG.effectsEnabled;
    static boolean bgToggle     = CONFIG.effectsBgEnabled;
    static boolean timerToggle  = CONFIG.effectsTimerEnabled;
    static boolean nameToggle   = CONFIG.effectsNameEnabled;

    /**
     * True from the tick that shows the panel until the tick that hides it.
     */
    private static boolean shown = false;

    private static int bgColor = CONFIG.effectBgColor;
    private static Surface BG_SURFACE = SurfaceUtil.buildFlat(bgColor);

    public static void setBgColor(int argb) {
        bgColor = argb;
        // Passes the container together with whether the background is visible right now, i.e.
        // shown and enabled.
        BG_SURFACE = SurfaceUtil.rebuildAndApply(effectsContainer, shown && bgToggle, bgColor);
        CONFIG.effectBgColor = bgColor;
        CONFIG.save();
    }

    public static int getBgColor() { return bgColor; }

    private static final Surface GLASS_PANEL =
            Surface.blur(5f, 15f).and(Surface.flat(0x40FFFFFF));

    public static boolean isEnabled() { return toggle; }

    public static void setEnabled(boolean value) {
        toggle = value;
        CONFIG.effectsEnabled = value;
        CONFIG.save();
    }

    public static boolean isBackgroundEnabled() { return bgToggle; }

    /**
     * Unlike the main toggle, this takes effect at once through updateSurface while the panel is
     * shown.
     */
    public static void setBackgroundEnabled(boolean value) {
        bgToggle = value;
        CONFIG.effectsBgEnabled = value;
        CONFIG.save();
        updateSurface();
    }

    public static boolean isTimerEnabled() { return timerToggle; }

    public static void setTimerEnabled(boolean value) {
        timerToggle = value;
        CONFIG.effectsTimerEnabled = value;
        CONFIG.save();
        rebuildRows(); // rows need to be rebuilt to add/remove the duration label
    }

    public static boolean isNameEnabled() { return nameToggle; }

    /**
     * Changing the name toggle shifts the duration label's index, so rows are rebuilt rather than
     * patched.
     */
    public static void setNameEnabled(boolean value) {
        nameToggle = value;
        CONFIG.effectsNameEnabled = value;
        CONFIG.save();
        rebuildRows();
    }

    private static void rebuildRows() {
        // Nothing is rebuilt while hidden or before an effect list was recorded; when tick next
        // shows the panel it finds a change and builds rows with the current toggles.
        if (effectsContainer == null || !shown) return;
        if (lastEffects.isEmpty()) return;
        effectsContainer.clearChildren();
        rows.clear();
        for (var instance : lastEffects) {
            FlowLayout row = makeEffectRow(instance);
            rows.add(row);
            effectsContainer.child(row);
        }
    }

    private static void updateSurface() {
        // While hidden the container keeps its transparent surface; tick picks the right surface
        // when it shows the panel.
        if (effectsContainer == null || !shown) return;
        effectsContainer.surface(bgToggle ? BG_SURFACE : Surface.flat(0x00000000));
    }

    public static void setPosition(int x, int y) {
        if (effectsContainer != null)
            effectsContainer.positioning(Positioning.relative(x, y));
        CONFIG.effectsX = x;
        CONFIG.effectsY = y;
        CONFIG.save();
    }

    /**
     * Saved at once and applied if the container exists; tick later reapplies effectsP on show and
     * 0 on hide.
     */
    public static void setEffectsPadding(int padding) {
        CONFIG.effectsP = padding;
        CONFIG.save();
        if (effectsContainer == null) return;
        effectsContainer.padding(Insets.of(padding));
    }

    public static FlowLayout getEffectsContainer() { return effectsContainer; }

    public static void register() {
        // Builds an empty container once at the saved relative position and returns it on every
        // later call.
        Hud.add(Identifier.fromNamespaceAndPath("citrus", "effects_display"), () -> {
            if (effectsContainer == null) {
                effectsContainer = UIContainers.verticalFlow(Sizing.content(), Sizing.content());
                effectsContainer.gap(2);
                effectsContainer.verticalAlignment(VerticalAlignment.CENTER);
                effectsContainer.horizontalAlignment(HorizontalAlignment.LEFT);
                effectsContainer.padding(Insets.of(0));
                effectsContainer.positioning(Positioning.relative(CONFIG.effectsX, CONFIG.effectsY));
            }
            return effectsContainer;
        });
    }

    /**
     * Children are added in a fixed order: icon at index 0, then the name when enabled, then the
     * duration when enabled; tick relies on this order to find the duration label.
     */
    private static FlowLayout makeEffectRow(net.minecraft.world.effect.MobEffectInstance instance) {
        FlowLayout row = UIContainers.horizontalFlow(Sizing.content(), Sizing.content());
        row.gap(4);
        row.verticalAlignment(VerticalAlignment.CENTER);
        row.horizontalAlignment(HorizontalAlignment.CENTER);

        // Vanilla effect sprite ("textures/mob_effect/<name>.png"), drawn at 18x18
        Identifier iconId = Identifier.fromNamespaceAndPath(
                "minecraft",
                "textures/mob_effect/"
                        + BuiltInRegistries.MOB_EFFECT.getKey(instance.getEffect().value()).getPath()
                        + ".png"
        );
        // An 18 by 18 region is drawn from a texture declared as 18 by 18, so the whole sprite is
        // shown.
        row.child(UIComponents.texture(iconId, 0, 0, 18, 18, 18, 18));

        if (nameToggle) {
            LabelComponent effectLabel = UIComponents.label(
                    instance.getEffect().value().getDisplayName());
            row.child(effectLabel);
        }

        if (timerToggle) {
            LabelComponent durationLabel = UIComponents.label(
                    Component.literal(formatDuration(instance.getDuration())));
            durationLabel.color(Color.ofRgb(0xAAAAAA));
            row.child(durationLabel);
        }

        return row;
    }

    private static String formatDuration(int ticks) {
        // Ticks convert at 20 per second with integer division, then split into minutes and
        // zero-padded seconds: 1250 ticks is 62 s and formats as "1:02"; leftover ticks under a
        // second are dropped.
        int totalSeconds = ticks / 20;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%d:%02d", minutes, seconds);
    }

    public static void tick() {
        if (effectsContainer == null) return;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;

        // Showing only applies the background and padding and does not return, so the same tick
        // goes on to build rows: lastEffects is empty, the sizes differ and the change branch
        // runs.
        if (toggle && !shown && !player.getActiveEffects().isEmpty()) {
            effectsContainer.surface(bgToggle ? BG_SURFACE : Surface.flat(0x00000000));
            effectsContainer.padding(Insets.of(CONFIG.effectsP));
            shown = true;
        } else if (shown && (player.getActiveEffects().isEmpty() || !toggle)) {
            effectsContainer.clearChildren();
            rows.clear();
            lastEffects = java.util.List.of();
            effectsContainer.surface(Surface.flat(0x00000000));
            effectsContainer.padding(Insets.of(0));
            shown = false;
            return;
        }

        if (!toggle || player == null) return;

        // Copied into a new list so the next tick compares against this tick's snapshot.
        java.util.List<net.minecraft.world.effect.MobEffectInstance> current =
                new java.util.ArrayList<>(player.getActiveEffects());

        // A change means a different count or a different effect at some index; a changed duration
        // or amplifier alone does not trigger a rebuild.
        boolean changed = current.size() != lastEffects.size();
        if (!changed) {
            for (int i = 0; i < current.size(); i++) {
                if (!current.get(i).getEffect().equals(lastEffects.get(i).getEffect())) {
                    changed = true;
                    break;
                }
            }
        }

        if (changed) {
            effectsContainer.clearChildren();
            rows.clear();
            for (var instance : current) {
                FlowLayout row = makeEffectRow(instance);
                rows.add(row);
                effectsContainer.child(row);
            }
        } else {
            // The duration label sits after the icon and, if present, the name: index 2 with names
            // shown, 1 without.
            int durationIdx = nameToggle ? 2 : 1;
            for (int i = 0; i < current.size(); i++) {
                // The size check skips any row that has no child at that index before the cast to
                // a label.
                if (timerToggle && rows.get(i).children().size() > durationIdx) {
                    LabelComponent label = (LabelComponent) rows.get(i).children().get(durationIdx);
                    label.text(Component.literal(formatDuration(current.get(i).getDuration())));
                }
            }
        }

        // Stored so the next tick and rebuildRows see the effects these rows were built from.
        lastEffects = current;
    }
}
