/*
 * Builds owo-ui settings widgets as FlowLayouts: icon and text buttons, cycling buttons,
 * checkboxes, discrete and continuous sliders, a dropdown, section headers, an ARGB hex text box
 * and a color picker button with an HSB popup. Each factory keeps its mutable state in one-element
 * arrays that its event lambdas capture, so every returned widget carries its own state. Hovering
 * generally swaps the surface for a blurred white-tinted outline highlight, and leaving restores
 * the resting surface. The color picker places an overlay and then a popup on the panel from
 * MainUI.getPanel(), and the popup reuses makeSlider for its alpha row.
 */
package de.belretia.UIHelper;

import de.belretia.Config;
import de.belretia.UI.MainUI;

import io.wispforest.owo.ui.component.DiscreteSliderComponent;
import io.wispforest.owo.ui.component.LabelComponent;
import io.wispforest.owo.ui.component.SliderComponent;
import io.wispforest.owo.ui.component.TextBoxComponent;
import io.wispforest.owo.ui.component.UIComponents;
import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.container.UIContainers;
import io.wispforest.owo.ui.core.Color;
import io.wispforest.owo.ui.core.CursorStyle;
import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.Insets;
import io.wispforest.owo.ui.core.Positioning;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.Surface;
import io.wispforest.owo.ui.core.VerticalAlignment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;

import org.jspecify.annotations.NonNull;

public class SettingsControls {

    /**
     * Chooses a secondary text color from the darkMode flag, a lighter grey in dark mode;
     * Config.get() is read on each call, so a changed flag shows on the next call.
     */
    private static int secColor() {
        return Config.get().darkMode ? 0xFFD0D4DA : 0xFFB0B6C0;
    }

    /**
     * Font resource id that every styled label in this class passes to FontDescription.Resource.
     */
    private static final Identifier MC_FIVE = Identifier.fromNamespaceAndPath("citrus", "ps2p");

    /**
     * One position of a cycling button: the text shown and the action run when a click advances
     * the button onto this state.
     */
    public record ButtonState(String label, Runnable onSelect) {
    }

    /**
     * Builds a fixed 16x16 square holding a centered 12x12 icon (the whole 12x12 texture region),
     * which leaves a 2px border of baseSurface on each side; hover and click behaviour come from
     * makeClickable.
     */
    public static FlowLayout makeSmallButton(Surface baseSurface, Identifier texture, Runnable onClick) {
        FlowLayout button = UIContainers.verticalFlow(Sizing.fixed(16), Sizing.fixed(16));
        button.verticalAlignment(VerticalAlignment.CENTER);
        button.horizontalAlignment(HorizontalAlignment.CENTER);
        button.surface(baseSurface);
        // child returns the layout itself, so the alignment calls chained after it apply to
        // button, not to the texture.
        button.child(
                        UIComponents.texture(texture, 0, 0, 12, 12, 12, 12))
                                .horizontalAlignment(HorizontalAlignment.CENTER)
                                .verticalAlignment(VerticalAlignment.CENTER);

        return makeClickable(baseSurface, onClick, button);
    }

    // Same as makeSmallButton but with a centered text label instead of an icon
    public static FlowLayout makeTextButton(Surface baseSurface, String text, Runnable onClick) {

        // Content sizing lets the button grow with its text; the padding adds 2px above and below
        // and 4px left and right.
        FlowLayout button = UIContainers.verticalFlow(Sizing.content(), Sizing.content());
        button.verticalAlignment(VerticalAlignment.CENTER); // text sits vertically centered like the icon button
        button.horizontalAlignment(HorizontalAlignment.CENTER);
        button.padding(Insets.of(2, 2, 4, 4));
        button.surface(baseSurface);
        button.child(
                UIComponents.label(
                                Component
                                        .literal(text)
                                        .withStyle(s -> s.withFont(new FontDescription.Resource(MC_FIVE))))
                        .color(Color.ofRgb(0xffffff)));
        return makeClickable(baseSurface, onClick, button);
    }

    /**
     * Wires shared hover and click behaviour onto a finished button: entering shows the highlight,
     * and leaving always restores baseSurface, not whatever surface was set in between.
     */
    private static @NonNull FlowLayout makeClickable(Surface baseSurface, Runnable onClick, FlowLayout button) {
        button.mouseEnter().subscribe(() -> {
            button.surface(
                    Surface.blur(5f, 15f)
                            .and(Surface.flat(0x70FFFFFF))
                            .and(Surface.outline(0xFFFFFFFF)));
        });

        button.mouseLeave().subscribe(() -> {
            button.surface(baseSurface);
        });

        // The click parameter is not inspected, so any mouse press plays the click sound, runs
        // onClick and returns true to mark the press as handled.
        button.mouseDown().subscribe((click, doubled) -> {
            UISounds.playClick();
            onClick.run();
            return true;
        });

        return button;
    }

    /**
     * initialIndex must be a valid index of states, or states.get throws; an empty list fails the
     * same way. The onSelect of the initial state is not run at build time, only for states
     * reached by clicking.
     */
    public static FlowLayout makeCyclingButton(Surface baseSurface, List<ButtonState> states, int initialIndex) {

        // A one-element array, because the click lambda must change the index and Java lambdas can
        // only capture effectively final locals.
        int[] currentIndex = { initialIndex };

        FlowLayout button = UIContainers.verticalFlow(Sizing.fixed(50), Sizing.fixed(16));
        button.verticalAlignment(VerticalAlignment.CENTER);
        button.horizontalAlignment(HorizontalAlignment.CENTER);
        button.surface(baseSurface);

        LabelComponent label = UIComponents.label(
                Component.literal(states.get(initialIndex).label())
                        .withStyle(s -> s.withFont(new FontDescription.Resource(MC_FIVE))))
                .color(Color.ofRgb(0xffffff));
        button.child(label);

        button.mouseDown().subscribe((click, doubled) -> {
            UISounds.playClick();
            // Advances and wraps: with three states at index 2, (2 + 1) % 3 = 0 returns to the
            // first state.
            currentIndex[0] = (currentIndex[0] + 1) % states.size();
            ButtonState newState = states.get(currentIndex[0]);
            // The label is given a freshly styled Component, because a plain literal would drop
            // the custom font.
            label.text(Component.literal(newState.label())
                    .withStyle(s -> s.withFont(new FontDescription.Resource(MC_FIVE))));
            newState.onSelect().run();
            return true;
        });

        // The label starts white and turns 0xdddddd only after the first mouse leave, so before
        // any hover it looks the same as when hovered.
        button.mouseEnter().subscribe(() -> label.color(Color.ofRgb(0xffffff)));
        button.mouseLeave().subscribe(() -> label.color(Color.ofRgb(0xdddddd)));

        return button;
    }

    /**
     * Builds a 12x12 toggle box. checkedSurface and the check icon mark the checked state, and
     * onChange receives the new value after each click.
     */
    public static FlowLayout makeCheckbox(Surface baseSurface, Surface checkedSurface, boolean initial,
            Consumer<Boolean> onChange) {

        boolean[] checked = { initial };

        FlowLayout box = UIContainers.verticalFlow(Sizing.fixed(12), Sizing.fixed(12));
        box.verticalAlignment(VerticalAlignment.CENTER);
        box.horizontalAlignment(HorizontalAlignment.CENTER);
        box.surface(checked[0] ? checkedSurface : baseSurface);

        // Icon child - shown when checked, removed when unchecked
        var icon = UIComponents.texture(Identifier.fromNamespaceAndPath("citrus", "textures/icons/check.png"), 0, 0, 12,
                12, 12, 12);
        if (checked[0])
            box.child(icon);

        // The hover highlight ignores the checked state; the leave handler is what brings back the
        // surface for the current state.
        box.mouseEnter()
                .subscribe(() -> box.surface(
                        Surface.blur(5f, 15f)
                                .and(Surface.flat(0x70FFFFFF))
                                .and(Surface.outline(0xFFFFFFFF))));

        box.mouseLeave().subscribe(() -> box.surface(checked[0] ? checkedSurface : baseSurface));

        box.mouseDown().subscribe((click, doubled) -> {
            UISounds.playClick();
            checked[0] = !checked[0];
            if (checked[0])
                box.child(icon);
            else
                box.removeChild(icon);
            // After a click the box shows the state surface rather than the hover highlight, even
            // though the pointer is still over it, until the next enter.
            box.surface(checked[0] ? checkedSurface : baseSurface);
            onChange.accept(checked[0]);
            return true;
        });

        return box;
    }

    /**
     * Lays out a fixed-width value label followed by a discrete slider over min..max.
     * labelFormatter turns the current value into the label text, and onChange receives each new
     * value.
     */
    public static FlowLayout makeSlider(Surface baseSurface, int width,
            double min, double max, double initial,
            DoubleFunction<String> labelFormatter,
            DoubleConsumer onChange) {

        int labelWidth = 34;
        // The 6px covers the 4px left padding plus the 2px gap. For example width 83 gives a 43px
        // slider, and 4 + 34 + 2 + 43 = 83.
        int sliderWidth = width - labelWidth - 6;

        FlowLayout wrapper = UIContainers.horizontalFlow(Sizing.fixed(width), Sizing.fixed(16));
        wrapper.verticalAlignment(VerticalAlignment.CENTER);
        wrapper.horizontalAlignment(HorizontalAlignment.LEFT);
        wrapper.padding(Insets.of(2, 2, 4, 0));
        wrapper.gap(2);

        LabelComponent valueLabel = UIComponents.label(
                Component.literal(labelFormatter.apply(initial))
                        .withStyle(s -> s.withFont(new FontDescription.Resource(MC_FIVE))));
        valueLabel.color(Color.ofRgb(0xffffff));
        valueLabel.horizontalSizing(Sizing.fixed(labelWidth));
        wrapper.child(valueLabel);

        DiscreteSliderComponent slider = UIComponents.discreteSlider(Sizing.fixed(sliderWidth), min, max);
        slider.horizontalSizing(Sizing.fixed(sliderWidth));
        slider.verticalSizing(Sizing.fixed(10));
        // The initial value is set before the onChanged subscription below, so setting it up never
        // reaches onChange.
        slider.setFromDiscreteValue(initial);
        slider.cursorStyle(CursorStyle.POINTER);
        // The subscriber reports a press as handled only when it is a double click.
        slider.mouseDown().subscribe((click, doubled) -> doubled);

        // onChanged gives the 0..1 position; the label and onChange take the min..max value.
        slider.onChanged().subscribe(position -> {
            // The value is read from discreteValue instead of the lambda argument, so the label
            // and callback get the value already in min..max.
            double value = slider.discreteValue();
            valueLabel.text(Component.literal(labelFormatter.apply(value))
                    .withStyle(s -> s.withFont(new FontDescription.Resource(MC_FIVE))));
            onChange.accept(value);
        });

        wrapper.child(slider);
        return wrapper;
    }

    /**
     * Same layout as makeSlider, but with an unbounded SliderComponent. initial, the formatted
     * label and onChange all use the slider's own value without scaling through a min..max range.
     */
    public static FlowLayout makeContinuousSlider(Surface baseSurface, int width,
            double initial,
            DoubleFunction<String> labelFormatter,
            DoubleConsumer onChange) {

        int labelWidth = 34;
        int sliderWidth = width - labelWidth - 6;

        FlowLayout wrapper = UIContainers.horizontalFlow(Sizing.fixed(width), Sizing.fixed(16));
        wrapper.verticalAlignment(VerticalAlignment.CENTER);
        wrapper.horizontalAlignment(HorizontalAlignment.LEFT);
        wrapper.padding(Insets.of(2, 2, 4, 0));
        wrapper.gap(2);

        LabelComponent valueLabel = UIComponents.label(
                Component.literal(labelFormatter.apply(initial))
                        .withStyle(s -> s.withFont(new FontDescription.Resource(MC_FIVE))));
        valueLabel.color(Color.ofRgb(0xffffff));
        valueLabel.horizontalSizing(Sizing.fixed(labelWidth));
        wrapper.child(valueLabel);

        SliderComponent slider = UIComponents.slider(Sizing.fixed(sliderWidth));
        slider.verticalSizing(Sizing.fixed(10));
        slider.value(initial);
        slider.cursorStyle(CursorStyle.POINTER);
        // Subscribed after slider.value(initial), so the initial assignment does not trigger
        // onChange.
        slider.onChanged().subscribe(value -> {
            valueLabel.text(Component.literal(labelFormatter.apply(value))
                    .withStyle(s -> s.withFont(new FontDescription.Resource(MC_FIVE))));
            onChange.accept(value);
        });

        wrapper.child(slider);
        return wrapper;
    }

    /**
     * Builds a head row showing the current choice, with a list below it that is filled only while
     * open. Because the container uses content height, opening pushes later siblings down and
     * closing pulls them back.
     */
    public static FlowLayout makeDropdown(Surface baseSurface, int maxWidth,
            List<String> options, String selected,
            Consumer<String> onChange) {

        // A copy is made so adding the "None" placeholder for an empty list never changes the
        // caller's list.
        List<String> entries = new ArrayList<>(options);
        if (entries.isEmpty())
            entries.add("None");
        // When selected is not among the entries (including null), the first entry is shown
        // instead, and onChange is not called for this fallback.
        String[] current = { entries.contains(selected) ? selected : entries.get(0) };
        final boolean[] open = { false };

        int width = computeWidth(maxWidth, entries);

        // Container holds head + list as siblings.
        FlowLayout container = UIContainers.verticalFlow(Sizing.fixed(width), Sizing.content());
        container.verticalAlignment(VerticalAlignment.TOP);
        container.horizontalAlignment(HorizontalAlignment.LEFT);

        FlowLayout head = UIContainers.horizontalFlow(Sizing.fixed(width), Sizing.fixed(16));
        head.verticalAlignment(VerticalAlignment.CENTER);
        head.horizontalAlignment(HorizontalAlignment.LEFT);
        head.padding(Insets.of(2, 2, 4, 2));
        head.gap(4);
        head.surface(baseSurface);

        LabelComponent headLabel = UIComponents.label(
                Component.literal(current[0]).withStyle(s -> s.withFont(new FontDescription.Resource(MC_FIVE))));
        headLabel.color(Color.ofRgb(0xffffff));
        headLabel.horizontalSizing(Sizing.content());
        head.child(headLabel);

        // open[0] is still false here, so the arrow always starts pointing down.
        LabelComponent arrow = UIComponents.label(Component.literal(open[0] ? "▴" : "▾"));
        arrow.color(Color.ofRgb(0xaaaaaa));
        head.child(arrow);

        // list is a sibling of head inside container
        FlowLayout list = UIContainers.verticalFlow(Sizing.fixed(width), Sizing.content());
        list.gap(1);

        // Shared by a second click on the head and by choosing a row: it drops every row and
        // resets the arrow and the head surface.
        Runnable close = () -> {
            open[0] = false;
            list.clearChildren();
            arrow.text(Component.literal("▾"));
            head.surface(baseSurface);
        };

        head.mouseEnter().subscribe(() -> head.surface(
                Surface.blur(5f, 15f).and(Surface.flat(0x70FFFFFF)).and(Surface.outline(0xFFFFFFFF))));
        // While the list is open the head keeps its highlight after the pointer leaves, which
        // marks it as the open control.
        head.mouseLeave().subscribe(() -> {
            if (!open[0])
                head.surface(baseSurface);
        });

        // The head plays the click sound directly through the sound manager instead of UISounds,
        // then toggles between open and closed.
        head.mouseDown().subscribe((click, doubled) -> {
            Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 2.0f, 2.0f));
            if (open[0]) {
                close.run();
                return true;
            }
            open[0] = true;
            arrow.text(Component.literal("▴"));
            head.surface(Surface.blur(5f, 15f).and(Surface.flat(0x70FFFFFF)).and(Surface.outline(0xFFFFFFFF)));

            // Rows are rebuilt on each open, so the highlighted row always matches current[0] at
            // that moment.
            list.clearChildren();
            for (String option : entries) {
                FlowLayout row = UIContainers.horizontalFlow(Sizing.fixed(width), Sizing.fixed(16));
                row.verticalAlignment(VerticalAlignment.CENTER);
                row.horizontalAlignment(HorizontalAlignment.LEFT);
                row.padding(Insets.of(2, 2, 4, 2));
                boolean selectedRow = option.equals(current[0]);
                // The selected row gets a translucent green fill and matching green text; the
                // other rows use baseSurface and white.
                Surface rowSurface = selectedRow ? Surface.flat(0x4064DE4B) : baseSurface;
                row.surface(rowSurface);

                row.child(UIComponents.label(Component
                        .literal(option)
                        .withStyle(s -> s.withFont(
                                new FontDescription.Resource(SettingsControls.MC_FIVE))))
                        .color(Color.ofRgb(selectedRow ? 0x64de4b : 0xffffff)));

                row.mouseEnter().subscribe(() -> row.surface(Surface.flat(0x60ffffff)));
                // rowSurface is captured per row, so leaving a row restores its own selected or
                // plain look.
                row.mouseLeave().subscribe(() -> row.surface(rowSurface));

                // close.run removes this row as well, so the label update must come first.
                // onChange still fires when the already current option is chosen again.
                row.mouseDown().subscribe((c, d) -> {
                    Minecraft.getInstance().getSoundManager()
                            .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 2.0f, 2.0f));
                    current[0] = option;
                    headLabel.text(
                            Component.literal(option)
                                    .withStyle(s -> s.withFont(
                                            new FontDescription.Resource(SettingsControls.MC_FIVE))));
                    close.run();
                    onChange.accept(option);
                    return true;
                });

                list.child(row);
            }
            return true;
        });

        container.child(head);
        container.child(list); // sibling of head
        return container;
    }

    /**
     * Measures each entry with the game font when it is loaded, or estimates 6px per character
     * otherwise. It then adds 24px for padding and the arrow and clamps the result between 60 and
     * maxWidth, where maxWidth wins if it is below 60. Longest 50 gives 74; longest 20 gives 44,
     * raised to 60; maxWidth 50 caps both at 50.
     */
    private static int computeWidth(int maxWidth, List<String> entries) {
        int longest = 0;
        for (String entry : entries) {
            int w;
            if (net.minecraft.client.Minecraft.getInstance().font != null) {
                w = net.minecraft.client.Minecraft.getInstance().font.width(entry);
            } else {
                w = entry.length() * 6;
            }
            longest = Math.max(longest, w);
        }
        return Math.min(maxWidth, Math.max(60, longest + 24));
    }

    /**
     * Builds a 12px-high row made of a thin 2x8 translucent tick and a small grey label.
     */
    public static FlowLayout makeSectionHeader(int width, String text) {
        FlowLayout row = UIContainers.horizontalFlow(Sizing.fixed(width), Sizing.fixed(12));
        row.verticalAlignment(VerticalAlignment.CENTER);
        row.horizontalAlignment(HorizontalAlignment.LEFT);
        row.gap(4);

        FlowLayout tick = UIContainers.horizontalFlow(Sizing.fixed(2), Sizing.fixed(8));
        tick.surface(Surface.flat(0x80ffffff));
        row.child(tick);

        // Upper-cases only the first character; the empty check avoids charAt(0) throwing on "".
        String formattedText = text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);

        ScalableLabel label = new ScalableLabel(Component.literal(formattedText)
                .withStyle(s -> s.withFont(new FontDescription.Resource(SettingsControls.MC_FIVE))));
        label.color(Color.ofRgb(0xFF7B7F86));
        label.horizontalSizing(Sizing.content());
        label.verticalSizing(Sizing.content());
        // The -4 left margin cancels the row's 4px gap, so the scaled label sits right against the
        // tick.
        label.margins(Insets.left(-4));
        label.scale().set(new ScaleValue(0.7f));

        row.child(label);

        return row;
    }

    /**
     * Builds a borderless text box for an ARGB hex value. Text that SurfaceUtil.parseArgb cannot
     * read is ignored, so onChange keeps the last valid color while the user is mid-edit.
     */
    public static FlowLayout makeArgbInput(Surface baseSurface, int width, int initialArgb, Consumer<Integer> onChange) {
        FlowLayout wrapper = UIContainers.horizontalFlow(Sizing.fixed(width), Sizing.fixed(16));
        wrapper.verticalAlignment(VerticalAlignment.CENTER);
        wrapper.horizontalAlignment(HorizontalAlignment.LEFT);
        wrapper.padding(Insets.of(0, 4, 0, 4));
        wrapper.surface(baseSurface);

        // The box is 8px narrower than the wrapper to fit the 4px left and right padding.
        TextBoxComponent input = UIComponents.textBox(Sizing.fixed(width - 8));

        input.setValue(SurfaceUtil.toHexString(initialArgb));
        input.setTextColor(0xFFFFFFFF);
        input.setHint(Component.literal("AARRGGBB"));
        input.setBordered(false);

        // The filter accepts hex digits plus '#', 'x' and 'X', so prefixed forms can be typed; any
        // other character is rejected before it reaches the text.
        input.setFilter(s -> s.matches("[0-9a-fA-F#xX]*"));

        input.onChanged().subscribe(newText -> {
            Integer parsed = SurfaceUtil.parseArgb(newText);
            if (parsed != null) {
                onChange.accept(parsed);
            }
        });

        wrapper.child(input);
        return wrapper;
    }

    // Tracks the active popup and its overlay for this picker
    public static FlowLayout makeColorPickerRow(Identifier iconTexture, int buttonSize, int initialArgb,
            Consumer<Integer> onChange) {

        // currentArgb holds the latest picked color, so each reopened popup starts from it.
        // activePopup and activeOverlay are non-null only while the popup is open.
        int[] currentArgb = { initialArgb };
        final FlowLayout[] activePopup = { null };
        final FlowLayout[] activeOverlay = { null };

        FlowLayout button = UIContainers.verticalFlow(Sizing.fixed(buttonSize), Sizing.fixed(buttonSize));
        button.verticalAlignment(VerticalAlignment.CENTER);
        button.horizontalAlignment(HorizontalAlignment.CENTER);
        button.surface(Surface.flat(currentArgb[0]).and(Surface.outline(0xFFFFFFFF)));

        button.child(UIComponents.texture(iconTexture, 0, 0, 12, 12, 12, 12));

        // Every popup change passes through here: the stored color and the button swatch are
        // updated before the caller's onChange runs.
        Consumer<Integer> applyColor = (color) -> {
            currentArgb[0] = color;
            button.surface(Surface.flat(color).and(Surface.outline(0xFFFFFFFF)));
            onChange.accept(color);
        };

        // Popup layout dimensions, used to place the popup next to the button
        final int COLS = 14, CELL = 5, STRIP_W = 10, GAP = 3, PAD = 4;
        // These sizes mirror the popup's grid, hue strip, slider row and padding and are used only
        // for placement: POPUP_W = 4 + 14*5 + 3 + 10 + 4 = 91 and POPUP_H = 10*5 + 3 + 4 + 16 + 4
        // = 77.
        final int POPUP_W = PAD + COLS * CELL + GAP + STRIP_W + PAD;
        final int POPUP_H = 10 * CELL + 1 * GAP + PAD + 16 + PAD;

        // We need a forward declaration so closePopup can call itself later
        Runnable[] closePopup = new Runnable[1];
        // Removes the popup and the overlay from the panel and clears both references. If the
        // panel is null it returns and leaves the references untouched.
        closePopup[0] = () -> {
            var panel = de.belretia.UI.MainUI.getPanel();
            if (panel == null)
                return;
            if (activePopup[0] != null) {
                panel.removeChild(activePopup[0]);
                activePopup[0] = null;
            }
            if (activeOverlay[0] != null) {
                panel.removeChild(activeOverlay[0]);
                activeOverlay[0] = null;
            }
        };

        // A click opens the popup, or closes it if open; with no panel it only plays the sound.
        button.mouseDown().subscribe((click, doubled) -> {
            Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 2.0f, 2.0f));

            var panel = de.belretia.UI.MainUI.getPanel();
            if (panel == null)
                return true;

            // Toggle: close if open
            if (activePopup[0] != null) {
                closePopup[0].run();
                return true;
            }

            // Invisible overlay - clicking anywhere outside the popup closes it
            FlowLayout overlay = UIContainers.verticalFlow(Sizing.fixed(MainUI.PANEL_WIDTH), Sizing.fixed(MainUI.PANEL_HEIGHT));
            overlay.positioning(Positioning.absolute(0, 0));
            overlay.surface(Surface.flat(0x00000000));

            overlay.mouseDown().subscribe((c2, d2) -> {
                closePopup[0].run();
                return true;
            });

            panel.child(overlay);
            activeOverlay[0] = overlay;

            // Build the popup from the current color
            float[] hsb = java.awt.Color.RGBtoHSB(
                    (currentArgb[0] >> 16) & 0xFF,
                    (currentArgb[0] >> 8) & 0xFF,
                    currentArgb[0] & 0xFF, null);

            int cur_a = (currentArgb[0] >>> 24) & 0xFF;
            FlowLayout popup = buildGradientPickerPopup(hsb[0], hsb[1], hsb[2], cur_a, applyColor);
            popup.padding(Insets.of(PAD));
            popup.surface(Surface.blur(5f, 15f).and(Surface.flat(0xE0101014)).and(Surface.outline(0x40FFFFFF)));

            // Place the popup left of the button, in the panel's coordinate space
            int localPX = button.x() - panel.x() - POPUP_W - 2;
            int localPY = button.y() - panel.y() - (POPUP_H - buttonSize) / 2;
            popup.positioning(Positioning.absolute(Math.max(0, localPX), Math.max(0, localPY)));
            // Block mouseDown from reaching overlay behind the popup
            popup.mouseDown().subscribe((c2, d2) -> true);

            // Add popup after the overlay so it is drawn on top
            panel.child(popup);
            activePopup[0] = popup;

            return true;
        });

        return button;
    }

    // HSB color picker:
    // columns = saturation (left=grey/white, right=vivid), rows = brightness (top=full, bottom=black)
    // Each cell is individually colored so the whole grid is a visual map
    private static FlowLayout buildGradientPickerPopup(
            float initialHue, float initialSat, float initialBri, int initialAlpha,
            Consumer<Integer> onChange) {

        // These constants must match COLS, CELL, GAP and the strip width used for POPUP_W and
        // POPUP_H in makeColorPickerRow, or the popup will be placed off center.
        final int COLS = 14;
        final int ROWS = 10;
        final int CELL = 5;
        final int HUE_W = 10;
        final int HUE_SEGS = 10;
        final int GAP = 3;

        // Hue, saturation, brightness and alpha live in arrays so the grid, the hue strip and the
        // alpha slider each read and update one shared current color.
        final float[] hue = { initialHue };
        final float[] currentSat = { initialSat };
        final float[] currentBri = { initialBri };
        final int[] alpha = { initialAlpha };

        // Store each cell's FlowLayout so we can recolor individual cells in place
        final FlowLayout[][] cells = new FlowLayout[COLS][ROWS];

        // The clicked cell, drawn with an outline
        final FlowLayout[] selectedCell = { null };

        FlowLayout popup = UIContainers.verticalFlow(Sizing.content(), Sizing.content());
        popup.gap(3);

        FlowLayout topRow = UIContainers.horizontalFlow(Sizing.content(), Sizing.content());
        topRow.gap(3);

        // SV grid built from individual cells
        FlowLayout svGrid = UIContainers.verticalFlow(
                Sizing.fixed(COLS * CELL),
                Sizing.fixed(ROWS * CELL));
        svGrid.gap(0);

        // Repaints every cell for the current hue. Saturation rises left to right as col/13 and
        // brightness falls top to bottom as 1 - row/9, so the top-right cell is the pure hue and
        // the bottom row is black. The cell matching selectedCell by identity gets a white
        // outline.
        Runnable[] rebuildGrid = new Runnable[1];
        rebuildGrid[0] = () -> {
            for (int col = 0; col < COLS; col++) {
                for (int row = 0; row < ROWS; row++) {
                    float sat = col / (float) (COLS - 1);
                    float bri = 1f - row / (float) (ROWS - 1);
                    int cellRgb = java.awt.Color.HSBtoRGB(hue[0], sat, bri) & 0xFFFFFF;
                    boolean isSelected = (cells[col][row] == selectedCell[0]);
                    cells[col][row].surface(isSelected
                            ? Surface.flat(0xFF000000 | cellRgb).and(Surface.outline(0xFFFFFFFF))
                            : Surface.flat(0xFF000000 | cellRgb));
                }
            }
        };

        // Build grid cells individually
        for (int r = 0; r < ROWS; r++) {
            FlowLayout gridRow = UIContainers.horizontalFlow(Sizing.fixed(COLS * CELL), Sizing.fixed(CELL));
            gridRow.gap(0);
            for (int c = 0; c < COLS; c++) {
                final int fc = c, fr = r;
                FlowLayout cell = UIContainers.verticalFlow(Sizing.fixed(CELL), Sizing.fixed(CELL));
                cells[c][r] = cell;
                // A cell click sets saturation and brightness to that cell's values, for example
                // col 7, row 3 gives about 0.538 and 0.667. It then emits the color with the
                // current alpha and repaints so the outline moves.
                cell.mouseDown().subscribe((click, doubled) -> {
                    selectedCell[0] = cell;
                    currentSat[0] = fc / (float) (COLS - 1);
                    currentBri[0] = 1f - fr / (float) (ROWS - 1);
                    int rgb = java.awt.Color.HSBtoRGB(hue[0], currentSat[0], currentBri[0]) & 0xFFFFFF;
                    onChange.accept((alpha[0] << 24) | rgb);
                    rebuildGrid[0].run();
                    return true;
                });
                gridRow.child(cell);
            }
            svGrid.child(gridRow);
        }

        topRow.child(svGrid);

        // Vertical hue strip
        FlowLayout hueStrip = UIContainers.verticalFlow(Sizing.fixed(HUE_W), Sizing.fixed(ROWS * CELL));
        hueStrip.gap(0);
        // Segment hues run s/9 from 0 to 1. Since HSB hue 0 and 1 are the same red, the first and
        // last segments look alike.
        for (int s = 0; s < HUE_SEGS; s++) {
            final float segHue = s / (float) (HUE_SEGS - 1);
            FlowLayout seg = UIContainers.horizontalFlow(Sizing.fixed(HUE_W), Sizing.fixed(CELL));
            int rgb = java.awt.Color.HSBtoRGB(segHue, 1f, 1f) & 0xFFFFFF;
            seg.surface(Surface.flat(0xFF000000 | rgb));
            // A hue change keeps the chosen saturation and brightness, repaints the grid and then
            // emits the new color.
            seg.mouseDown().subscribe((click, doubled) -> {
                hue[0] = segHue;
                rebuildGrid[0].run();
                int nrgb = java.awt.Color.HSBtoRGB(hue[0], currentSat[0], currentBri[0]) & 0xFFFFFF;
                onChange.accept((alpha[0] << 24) | nrgb);
                return true;
            });
            hueStrip.child(seg);
        }

        topRow.child(hueStrip);
        popup.child(topRow);

        // The alpha row is a 0..100 percent slider 83px wide, matching the grid plus gap plus
        // strip. Alpha 128 starts at 50.2, and a value of 50 maps back through round(50 * 255 /
        // 100) = round(127.5) = 128.
        popup.child(makeSlider(MainUI.FLAT, COLS * CELL + GAP + HUE_W,
                0, 100, alpha[0] * 100.0 / 255.0,
                v -> (int) v + "%",
                v -> {
                    alpha[0] = (int) Math.round(v * 255.0 / 100.0);
                    int rgb = java.awt.Color.HSBtoRGB(hue[0], currentSat[0], currentBri[0]) & 0xFFFFFF;
                    onChange.accept((alpha[0] << 24) | rgb);
                }));

        // Cells are created without a surface, so this first pass paints them. selectedCell is
        // still null, so no cell is outlined until one is clicked.
        rebuildGrid[0].run();
        return popup;
    }

}
