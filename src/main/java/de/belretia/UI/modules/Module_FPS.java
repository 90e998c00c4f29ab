/*
 * Shows the client's frame rate as a HUD element and keeps its enabled flag, background color,
 * position and padding in the shared Config, saving after each change. register() installs a
 * supplier that builds the row container and its label on the first request and returns that same
 * instance afterwards. tick() then adds or removes the label whenever the toggle differs from the
 * shown flag, so surface, padding and child change only on a transition, and refreshes the text
 * every tick while enabled. Until the supplier has built the container, position and padding
 * setters only update the config.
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
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class Module_FPS {
    private static LabelComponent fpsLabel;
    public static FlowLayout fpsContainer;
    private static final Config CONFIG = Config.get();

    /**
     * Read from the config once at class load; after that, setEnabled keeps this flag and the
     * config in step.
     */
    static boolean toggle = CONFIG.fpsEnabled;
    /**
     * True while the label is attached, so tick() can tell a change of toggle from a steady state.
     */
    private static boolean shown = false;

    private static int bgColor = CONFIG.fpsBgColor;
    /**
     * Built from the configured color at class load; tick() puts it on the container each time the
     * display is shown.
     */
    private static Surface BG_SURFACE = SurfaceUtil.buildFlat(bgColor);

    public static void setBgColor(int argb) {
        bgColor = argb;
        // The rebuilt surface replaces BG_SURFACE, so the next show in tick() also uses the new
        // color.
        BG_SURFACE = SurfaceUtil.rebuildAndApply(fpsContainer, shown, bgColor);
        CONFIG.fpsBgColor = bgColor;
        CONFIG.save();
    }
    public static int getBgColor() { return bgColor; }

    public static boolean isEnabled() {
        return toggle;
    }

    public static void setEnabled(boolean value) {
        toggle = value;
        CONFIG.fpsEnabled = value;
        CONFIG.save();
    }

    private static final Surface GLASS_PANEL =
            Surface.blur(5, 15)
                    .and(Surface.flat(0x40FFFFFF));

    public static void setPosition(int x, int y) {
        if (fpsContainer != null) {
            fpsContainer.positioning(Positioning.relative(x, y));
        }
        CONFIG.fpsX = x;
        CONFIG.fpsY = y;
        CONFIG.save();
    }


    /**
     * The config is saved before the null check, so a padding set while nothing is built still
     * persists.
     */
    public static void setFpsPadding(int padding){
        CONFIG.fpsP = padding;
        CONFIG.save();
        if (fpsContainer == null) return;
        fpsContainer.padding(Insets.of(padding));
    }

    public static FlowLayout getFpsContainer() {
        return fpsContainer;
    }

    public static void register() {
        Hud.add(Identifier.fromNamespaceAndPath("citrus", "fps_display"), () -> {

            // The supplier can be asked for the element more than once; this check builds it only
            // on the first call, and tick() and the setters keep working on that one instance.
            if (fpsContainer == null) {
                fpsLabel = UIComponents.label(Component.literal(""));
                fpsContainer = UIContainers.horizontalFlow(Sizing.content(), Sizing.content());
                fpsContainer.gap(4);
                fpsContainer.verticalAlignment(VerticalAlignment.CENTER);
                fpsContainer.horizontalAlignment(HorizontalAlignment.CENTER);
                // Starts with no children and zero padding, so it stays empty until tick() sees
                // the toggle on.
                fpsContainer.padding(Insets.of(0));
                fpsContainer.positioning(Positioning.relative(CONFIG.fpsX, CONFIG.fpsY));
            }

            return fpsContainer;
        });
    }

    public static void tick() {
        if (fpsContainer == null) return;

        if (toggle && !shown) {
            fpsContainer.surface(BG_SURFACE);
            // Padding is read from the config at show time, so a value set by setFpsPadding while
            // hidden takes effect here.
            fpsContainer.padding(Insets.of(Config.get().fpsP));
            fpsContainer.child(fpsLabel);
            shown = true;

        } else if (!toggle && shown) {
            fpsContainer.clearChildren();
            // An ARGB value of 0 has zero alpha, so the hidden container draws nothing.
            fpsContainer.surface(Surface.flat(0));
            fpsContainer.padding(Insets.of(0));
            shown = false;
        }

        if (!toggle) return;

        Minecraft client = Minecraft.getInstance();
        // For example, a frame rate of 60 shows as "60 FPS".
        fpsLabel.text(Component.literal(client.getFps() + " FPS"));
    }
}
