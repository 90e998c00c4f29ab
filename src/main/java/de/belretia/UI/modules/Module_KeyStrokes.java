/*
 * Draws a HUD widget of W, A, S and D key boxes in two rows and colors each box by whether its
 * movement key binding is held. On its first call, register()'s supplier builds the labels, boxes,
 * spacers, rows and outer column. tick() adds the rows when the toggle turns on and removes them
 * when it turns off, with the shown flag marking the current state. While enabled, tick() also
 * recolors the boxes every tick. Enabled flag, background color, position and key size live in
 * Config and are saved by their setters; setters that touch the layout return early until it
 * exists.
 */
package de.belretia.UI.modules;

import de.belretia.Config;
import de.belretia.UIHelper.ScalableLabel;
import de.belretia.UIHelper.ScaleValue;

import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.container.UIContainers;
import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.Insets;
import io.wispforest.owo.ui.core.Positioning;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.Surface;
import io.wispforest.owo.ui.core.VerticalAlignment;
import io.wispforest.owo.ui.hud.Hud;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class Module_KeyStrokes {
    private static FlowLayout keyContainer;

    private static FlowLayout topRow;
    private static FlowLayout bottomRow;

    private static FlowLayout wBox, aBox, sBox, dBox;

    private static ScalableLabel wLabel, aLabel, sLabel, dLabel;

    private static final Config CONFIG = Config.get();
    static boolean toggle = CONFIG.keyEnabled;
    private static boolean shown = false;

    public static FlowLayout getKeyContainer() {
        return keyContainer;
    }

    public static boolean isEnabled() {
        return toggle;
    }

    public static void setEnabled(boolean value) {
        toggle = value;
        CONFIG.keyEnabled = value;
        CONFIG.save();
        // Recolors right away; it does nothing if the boxes have not been built yet.
        updateBoxColors();
    }

    /**
     * The color of a key box that is not held; the per-tick recoloring uses it in place of
     * IDLE_COLOR.
     */
    private static int bgColor = CONFIG.keystrokesBgColor;

    public static void setBgColor(int argb) {
        bgColor = argb;
        CONFIG.keystrokesBgColor = bgColor;
        // Nothing is redrawn here; the next enabled tick paints the boxes with the new value.
        CONFIG.save();
    }

    public static int getBgColor() { return bgColor; }

    // Colors each key box by whether its key is currently held.
    private static void updateBoxColors() {
        // Checking only wBox is enough because register builds all four boxes together.
        if (wBox == null) return;
        Minecraft client = Minecraft.getInstance();
        KeyMapping keyW = client.options.keyUp;
        KeyMapping keyA = client.options.keyLeft;
        KeyMapping keyS = client.options.keyDown;
        KeyMapping keyD = client.options.keyRight;

        wBox.surface(Surface.flat(keyW.isDown() ? PRESSED_COLOR : bgColor));
        aBox.surface(Surface.flat(keyA.isDown() ? PRESSED_COLOR : bgColor));
        sBox.surface(Surface.flat(keyS.isDown() ? PRESSED_COLOR : bgColor));
        dBox.surface(Surface.flat(keyD.isDown() ? PRESSED_COLOR : bgColor));
    }

    private static final Surface GLASS_PANEL =
            Surface.blur(5, 15)
                    .and(Surface.flat(0x40FFFFFF));

    /**
     * Default edge length in pixels; register replaces it with the configured size when that size
     * is positive.
     */
    private static int keySize = 16;
    private static FlowLayout leftSpacer;
    private static FlowLayout rightSpacer;

    private static final int PRESSED_COLOR = 0x70FFFFFF;
    /**
     * Only the first surface of a new box uses this; once enabled, tick() paints each box with
     * either bgColor or PRESSED_COLOR.
     */
    private static final int IDLE_COLOR = 0x40FFFFFF;



    public static void setPosition(int x, int y) {
        if (keyContainer != null) {
            keyContainer.positioning(Positioning.relative(x, y));
        }

        CONFIG.keyX = x;
        CONFIG.keyY = y;
        CONFIG.save();
    }

    public static void register() {
        Hud.add(Identifier.fromNamespaceAndPath("citrus", "keystrokes_display"), () -> {
            if (keyContainer == null) {
                // A size of zero or less falls back to 16, and the value must be set before
                // makeKeyBox runs, since every box and label scale is taken from it.
                keySize = CONFIG.keySize > 0 ? CONFIG.keySize : 16;

                wLabel = new ScalableLabel(Component.literal("W"));
                aLabel = new ScalableLabel(Component.literal("A"));
                sLabel = new ScalableLabel(Component.literal("S"));
                dLabel = new ScalableLabel(Component.literal("D"));

                wBox = makeKeyBox(wLabel);
                aBox = makeKeyBox(aLabel);
                sBox = makeKeyBox(sLabel);
                dBox = makeKeyBox(dLabel);

                // The two spacers are key-sized so the top row is as wide as the bottom one: both
                // are 3 keys plus two gaps of 2. That puts W centered above S.
                leftSpacer = UIContainers.horizontalFlow(Sizing.fixed(keySize), Sizing.fixed(keySize));
                rightSpacer = UIContainers.horizontalFlow(Sizing.fixed(keySize), Sizing.fixed(keySize));

                topRow = UIContainers.horizontalFlow(Sizing.content(), Sizing.content());
                topRow.gap(2);
                topRow.horizontalAlignment(HorizontalAlignment.CENTER);
                topRow.child(leftSpacer);
                topRow.child(wBox);
                topRow.child(rightSpacer);

                bottomRow = UIContainers.horizontalFlow(Sizing.content(), Sizing.content());
                bottomRow.gap(2);
                bottomRow.horizontalAlignment(HorizontalAlignment.CENTER);
                bottomRow.child(aBox);
                bottomRow.child(sBox);
                bottomRow.child(dBox);

                // The top row sits above the bottom row, and the column stays centered and sized
                // to its content.
                keyContainer = UIContainers.verticalFlow(Sizing.content(), Sizing.content());
                keyContainer.gap(2);
                keyContainer.verticalAlignment(VerticalAlignment.CENTER);
                keyContainer.horizontalAlignment(HorizontalAlignment.CENTER);
                keyContainer.padding(Insets.of(0));
                // Placed from the saved coordinates once at build time; setPosition moves it
                // later.
                keyContainer.positioning(Positioning.relative(CONFIG.keyX, CONFIG.keyY));
            }

            return keyContainer;
        });
    }

    private static FlowLayout makeKeyBox(ScalableLabel label) {
        // A fixed square of the current keySize with its label centered.
        FlowLayout box = UIContainers.verticalFlow(Sizing.fixed(keySize), Sizing.fixed(keySize));
        box.horizontalAlignment(HorizontalAlignment.CENTER);
        box.verticalAlignment(VerticalAlignment.CENTER);
        box.surface(Surface.flat(IDLE_COLOR));
        label.scale().set(new ScaleValue(labelScaleFor(keySize)));
        box.child(label);
        return box;
    }

    /**
     * Scales label text in proportion to the box, with 16 as the base: a size of 16 gives 1.0, 24
     * gives 1.5 and 8 gives 0.5.
     */
    private static float labelScaleFor(int size) {
        return size / 16f;
    }

    /**
     * The size is saved before the null check, so a value set before the layout exists is picked
     * up when register builds it.
     */
    public static void setKeySize(int size) {
        keySize = size;
        CONFIG.keySize = size;
        CONFIG.save();

        if (wBox == null) return;

        float labelScale = labelScaleFor(size);

        // The spacers are resized with the keys so that W stays centered over S.
        for (FlowLayout box : List.of(wBox, aBox, sBox, dBox, leftSpacer, rightSpacer)) {
            box.horizontalSizing(Sizing.fixed(size));
            box.verticalSizing(Sizing.fixed(size));
        }

        for (ScalableLabel label : List.of(wLabel, aLabel, sLabel, dLabel)) {
            label.scale().set(new ScaleValue(labelScale));
        }
    }

    public static void tick() {
        if (keyContainer == null) return;

        if (toggle && !shown) {
            // Clearing first keeps the rows from being added twice if the container still holds
            // children.
            keyContainer.clearChildren();
            keyContainer.padding(Insets.of(4));
            keyContainer.child(topRow);
            keyContainer.child(bottomRow);
            shown = true;

        } else if (!toggle && shown) {
            keyContainer.clearChildren();
            keyContainer.surface(Surface.flat(0));
            keyContainer.padding(Insets.of(0));
            shown = false;
        }

        if (!toggle) return;

        Minecraft client = Minecraft.getInstance();
        // The bindings are read through client.options every tick, so the boxes follow the keys
        // the player has bound to movement.
        KeyMapping keyW = client.options.keyUp;
        KeyMapping keyA = client.options.keyLeft;
        KeyMapping keyS = client.options.keyDown;
        KeyMapping keyD = client.options.keyRight;

        wBox.surface(Surface.flat(keyW.isDown() ? PRESSED_COLOR : bgColor));
        aBox.surface(Surface.flat(keyA.isDown() ? PRESSED_COLOR : bgColor));
        sBox.surface(Surface.flat(keyS.isDown() ? PRESSED_COLOR : bgColor));
        dBox.surface(Surface.flat(keyD.isDown() ? PRESSED_COLOR : bgColor));
    }
}
