/*
 * Shows the player's X, Y and Z position and, optionally, the current biome as a HUD panel kept in
 * static state. register installs a HUD provider that creates the labels and container on first
 * use; tick does nothing until that container exists, then attaches or detaches labels according
 * to the enable flags and refreshes their text. The shown and biomeShown flags record which labels
 * are attached, so a flip in a toggle changes the container once rather than every tick. Each
 * setter copies its value into the shared Config and saves it; position and padding are also
 * applied when the panel exists, while the enable flags take effect on the next tick.
 */
package de.belretia.UI.modules;

import de.belretia.Config;
import de.belretia.UIHelper.SurfaceUtil;

import io.wispforest.owo.ui.component.LabelComponent;
import io.wispforest.owo.ui.component.UIComponents;
import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.container.UIContainers;
import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.Insets;
import io.wispforest.owo.ui.core.Positioning;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.Surface;
import io.wispforest.owo.ui.core.VerticalAlignment;
import io.wispforest.owo.ui.hud.Hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

public class Module_Coords {

    /**
     * Created once in the HUD provider and reused; tick adds and removes these same label objects
     * from the container.
     */
    private static LabelComponent x, y, z, biome;
    /**
     * Null until the HUD provider first runs; tick, setPosition and setCoordsPadding check for
     * null before touching it.
     */
    public static FlowLayout coordinates;
    private static final Config CONFIG = Config.get();

    /**
     * The starting colour and surface come from the saved config when the class is initialised.
     */
    private static int bgColor = CONFIG.coordsBgColor;
    private static Surface BG_SURFACE = SurfaceUtil.buildFlat(bgColor);

    public static void setBgColor(int argb) {
        bgColor = argb;
        // Rebuilds the flat surface from the new colour and passes whether the panel is currently
        // shown, so BG_SURFACE is current the next time tick shows the panel.
        BG_SURFACE = SurfaceUtil.rebuildAndApply(coordinates, shown, bgColor);
        CONFIG.coordsBgColor = bgColor;
        CONFIG.save();
    }

    public static int getBgColor() { return bgColor; }

    /**
     * The enable flags load from config; tick reads them to decide which labels to attach.
     */
    static boolean toggle = CONFIG.coordsEnabled;
    static boolean toggleBiome = CONFIG.biomeEnabled;

    /**
     * These track what is actually attached, separately from the desired toggles, so tick can
     * detect a change in either direction.
     */
    private static boolean shown = false;
    private static boolean biomeShown = false;

    private static final Surface GLASS_PANEL =
            Surface.blur(5f, 15f).and(Surface.flat(0x40FFFFFF));

    public static boolean isEnabled() { return toggle; }

    /**
     * Only records the flag; the panel appears or disappears on the next tick.
     */
    public static void setEnabled(boolean value) {
        toggle = value;
        CONFIG.coordsEnabled = value;
        CONFIG.save();
    }

    public static boolean isBiomeEnabled() { return toggleBiome; }

    public static void setBiomeEnabled(boolean value) {
        toggleBiome = value;
        CONFIG.biomeEnabled = value;
        CONFIG.save();
    }

    /**
     * Config is updated even before the panel exists, and the provider reads coordsX and coordsY
     * when it first builds the container.
     */
    public static void setPosition(int x, int y) {
        if (coordinates != null)
            coordinates.positioning(Positioning.relative(x, y));
        CONFIG.coordsX = x;
        CONFIG.coordsY = y;
        CONFIG.save();
    }

    /**
     * Padding is saved and applied at once, but tick overwrites it with coordsP when showing the
     * panel and with 0 when hiding it.
     */
    public static void setCoordsPadding(int padding) {
        CONFIG.coordsP = padding;
        CONFIG.save();
        if (coordinates == null) return;
        coordinates.padding(Insets.of(padding));
    }

    public static FlowLayout getCoordinates() { return coordinates; }

    public static void register() {
        // On its first call the provider builds the labels and an empty, padding-free container
        // and returns that same container afterwards; it stays empty until tick attaches labels.
        Hud.add(Identifier.fromNamespaceAndPath("citrus", "coords_display"), () -> {
            if (coordinates == null) {
                x = UIComponents.label(Component.literal(""));
                y = UIComponents.label(Component.literal(""));
                z = UIComponents.label(Component.literal(""));
                biome = UIComponents.label(Component.literal(""));

                coordinates = UIContainers.verticalFlow(Sizing.content(), Sizing.content());
                coordinates.gap(2);
                coordinates.verticalAlignment(VerticalAlignment.CENTER);
                coordinates.horizontalAlignment(HorizontalAlignment.CENTER);
                coordinates.padding(Insets.of(0));
                coordinates.positioning(Positioning.relative(CONFIG.coordsX, CONFIG.coordsY));
            }
            return coordinates;
        });
    }

    public static Vec3 getPlayerPosition() {
        LocalPlayer player = Minecraft.getInstance().player;
        // Null when there is no local player, unlike the single-axis getters, which fall back to
        // 0.0.
        return player != null ? player.position() : null;
    }

    public static double getX() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null ? player.getX() : 0.0;
    }

    public static double getY() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null ? player.getY() : 0.0;
    }

    public static double getZ() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null ? player.getZ() : 0.0;
    }

    public static Holder<Biome> getBiome() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return null;
        Level level = player.level();
        BlockPos pos = player.blockPosition();
        // Looks up the biome at the player's block position, i.e. their coordinates rounded down
        // to whole blocks.
        return level.getBiome(pos);
    }

    public static String getBiomeName() {
        Holder<Biome> biomeHolder = getBiome();
        if (biomeHolder == null) return "Unknown";
        // Only the path of the biome's registry key is used, so minecraft:plains gives "plains"; a
        // holder without a key gives "Unknown".
        return biomeHolder.unwrapKey()
                .map(key -> key.identifier().getPath())
                .orElse("Unknown");
    }

    public static void tick() {
        if (coordinates == null) return;

        // Showing attaches the background, saved padding and the axis labels in X, Y, Z order;
        // hiding clears every child including the biome label, which is why biomeShown is reset as
        // well.
        if (toggle && !shown) {
            coordinates.surface(BG_SURFACE);
            coordinates.padding(Insets.of(CONFIG.coordsP));
            coordinates.child(x);
            coordinates.child(y);
            coordinates.child(z);
            shown = true;
        } else if (!toggle && shown) {
            coordinates.clearChildren();
            coordinates.surface(Surface.flat(0x00000000));
            coordinates.padding(Insets.of(0));
            shown = false;
            biomeShown = false;
        }

        // While disabled nothing else runs, so the label text is not refreshed.
        if (!toggle) return;

        // The biome label is appended after the axis labels, so it always sits last in the column.
        if (toggleBiome && !biomeShown) {
            coordinates.child(biome);
            biomeShown = true;
        } else if (!toggleBiome && biomeShown) {
            coordinates.removeChild(biome);
            biomeShown = false;
        }

        // Each axis shows one decimal place, e.g. a Y of 64.25 renders as "Y: 64.3".
        x.text(Component.literal("X: " + String.format("%.1f", getX())));
        y.text(Component.literal("Y: " + String.format("%.1f", getY())));
        z.text(Component.literal("Z: " + String.format("%.1f", getZ())));
        if (toggleBiome) biome.text(Component.literal("Biome: " + getBiomeName()));
    }
}
