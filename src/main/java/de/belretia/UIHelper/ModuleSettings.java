/*
 * Builds, for each of five modules, an ordered list of label/control pairs that a settings screen
 * can lay out row by row. The controls come from SettingsControls, and each one passes changes
 * directly to the matching module's static setter. Each builder reads its starting values from
 * Config.get() or the module's getters at call time, so a list reflects state only as of when it
 * was built. Position pickers share one scheme: four fixed corner placements in a cycling button,
 * with positionIndex choosing the starting state from the saved coordinates. The hitbox builder
 * relies on the caller rebuilding its rows when its checkbox changes.
 */
package de.belretia.UIHelper;

import de.belretia.Config;
import de.belretia.UI.MainUI;
import de.belretia.UI.modules.Module_Coords;
import de.belretia.UI.modules.Module_Effects;
import de.belretia.UI.modules.Module_FPS;
import de.belretia.UI.modules.Module_Hitbox;
import de.belretia.UI.modules.Module_KeyStrokes;

import io.wispforest.owo.ui.container.FlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.resources.Identifier;

public class ModuleSettings {

    /**
     * One settings line holding the text shown beside the control and the control itself. Rows
     * that carry a section header use an empty label.
     */
    public record SettingRow(String label, FlowLayout control) {}

    /**
     * Maps saved coordinates to the index of the matching corner in the position button lists,
     * whose order is L-TOP, R-TOP, R-BOTTOM, L-BOTTOM. Each axis is split at 50 with a strict
     * greater-than, so 50 itself counts as left or top. For example, (99, 1) is right and not
     * bottom, returning 1, and (50, 99) falls through to 3.
     */
    public static int positionIndex(int x, int y) {
        boolean right = x > 50;
        boolean bottom = y > 50;
        if (!right && !bottom) return 0;
        if (right && !bottom)  return 1;
        if (right && bottom)   return 2;
        return 3;
    }

    public static List<SettingRow> fps() {
        // The order of these states must match the indices returned by positionIndex, or the
        // button would start on the wrong label. Each action moves the module to a corner at
        // coordinate 1 or 99 on each axis.
        var positionStates = List.of(
                new SettingsControls.ButtonState("L-TOP",    () -> Module_FPS.setPosition(1,  1)),
                new SettingsControls.ButtonState("R-TOP",    () -> Module_FPS.setPosition(99, 1)),
                new SettingsControls.ButtonState("R-BOTTOM", () -> Module_FPS.setPosition(99, 99)),
                new SettingsControls.ButtonState("L-BOTTOM", () -> Module_FPS.setPosition(1,  99))
        );
        // The slider spans 0 to 15 and starts at the saved fpsP value. It shows the value
        // truncated to a whole number with a px suffix and hands the same truncated int to the
        // module, so 7.8 displays as 7px and sets padding 7.
        var paddingSlider = SettingsControls.makeSlider(
                MainUI.FLAT, 80, 0, 15, Config.get().fpsP,
                (value) -> (int) value + "px",
                (value) -> Module_FPS.setFpsPadding((int) value));

        // The list order is the row order handed to the caller. List.of yields an unmodifiable
        // list and throws if any control is null.
        return List.of(
                new SettingRow("Position",
                        SettingsControls.makeCyclingButton(MainUI.GLASS_PANEL, positionStates, positionIndex(Config.get().fpsX, Config.get().fpsY))),
                new SettingRow("",
                        SettingsControls.makeSectionHeader(267, "Customization")),
                new SettingRow("Padding",
                        paddingSlider),
                new SettingRow("Background",
                        SettingsControls.makeColorPickerRow(
                                Identifier.fromNamespaceAndPath("citrus", "textures/icons/colorpicker.png"),
                                16,
                                Module_FPS.getBgColor(),
                                Module_FPS::setBgColor))
        );
    }

    /**
     * Uses the same corner scheme as fps, with its own Position header row placed before the
     * picker.
     */
    public static List<SettingRow> keystrokes() {
        var positionStates = List.of(
                new SettingsControls.ButtonState("L-TOP",    () -> Module_KeyStrokes.setPosition(1,  1)),
                new SettingsControls.ButtonState("R-TOP",    () -> Module_KeyStrokes.setPosition(99, 1)),
                new SettingsControls.ButtonState("R-BOTTOM", () -> Module_KeyStrokes.setPosition(99, 99)),
                new SettingsControls.ButtonState("L-BOTTOM", () -> Module_KeyStrokes.setPosition(1,  99))
        );
        // The key size slider runs from 10 to 30, starting at the saved keySize, with the same
        // truncate-to-int display and callback as the padding slider.
        var sizeSlider = SettingsControls.makeSlider(
                MainUI.FLAT, 80, 10, 30, Config.get().keySize,
                (value) -> (int) value + "px",
                (value) -> Module_KeyStrokes.setKeySize((int) value));

        return List.of(
                new SettingRow("",
                        SettingsControls.makeSectionHeader(267, "Position")),
                new SettingRow("Position",
                        SettingsControls.makeCyclingButton(MainUI.GLASS_PANEL, positionStates, positionIndex(Config.get().keyX, Config.get().keyY))),
                new SettingRow("",
                        SettingsControls.makeSectionHeader(267, "Customization")),
                new SettingRow("Size",
                        sizeSlider),
                new SettingRow("Background",
                        SettingsControls.makeColorPickerRow(
                                Identifier.fromNamespaceAndPath("citrus", "textures/icons/colorpicker.png"),
                                16,
                                Module_KeyStrokes.getBgColor(),
                                Module_KeyStrokes::setBgColor))
        );
    }

    /**
     * Adds a biome checkbox whose initial tick comes from Module_Coords and whose changes go back
     * through setBiomeEnabled.
     */
    public static List<SettingRow> coords() {
        var positionStates = List.of(
                new SettingsControls.ButtonState("L-TOP",    () -> Module_Coords.setPosition(1,  1)),
                new SettingsControls.ButtonState("R-TOP",    () -> Module_Coords.setPosition(99, 1)),
                new SettingsControls.ButtonState("R-BOTTOM", () -> Module_Coords.setPosition(99, 99)),
                new SettingsControls.ButtonState("L-BOTTOM", () -> Module_Coords.setPosition(1,  99))
        );

        // Unlike the fps builder, the padding slider is created inline here, reading coordsP for
        // its 0 to 15 starting value.
        return List.of(
                new SettingRow("",
                        SettingsControls.makeSectionHeader(267, "Position")),
                new SettingRow("Position",
                        SettingsControls.makeCyclingButton(MainUI.GLASS_PANEL, positionStates, positionIndex(Config.get().coordsX, Config.get().coordsY))),
                new SettingRow("",
                        SettingsControls.makeSectionHeader(267, "Customization")),
                new SettingRow("Background",
                        SettingsControls.makeColorPickerRow(
                                Identifier.fromNamespaceAndPath("citrus", "textures/icons/colorpicker.png"),
                                16,
                                Module_Coords.getBgColor(),
                                Module_Coords::setBgColor)),
                new SettingRow("Show Biome",
                        SettingsControls.makeCheckbox(
                                MainUI.FLAT,
                                MainUI.GLASS_PANEL,
                                Module_Coords.isBiomeEnabled(),
                                Module_Coords::setBiomeEnabled)),
                new SettingRow("Padding",
                        SettingsControls.makeSlider(MainUI.FLAT, 80, 0, 15, Config.get().coordsP,
                                (value) -> (int) value + "px",
                                (value) -> Module_Coords.setCoordsPadding((int) value)))
        );
    }

    /**
     * The shape of the returned list depends on the current hitbox enabled flag: the color row
     * exists only when the flag is on. After each toggle, reopenSettings is called with the module
     * name so the caller can rebuild the rows and show or hide that row.
     */
    public static List<SettingRow> hitbox(Consumer<String> reopenSettings) {
        List<SettingRow> rows = new ArrayList<>();

        rows.add(new SettingRow("Custom Color",
                SettingsControls.makeCheckbox(
                        MainUI.FLAT,
                        MainUI.GLASS_PANEL,
                        Module_Hitbox.isEnabled(),
                        (value) -> {
                            // The flag must be updated before reopening, because the rebuilt list
                            // reads isEnabled() to decide whether to include the color row.
                            Module_Hitbox.setEnabled(value);
                            reopenSettings.accept("Hitbox");
                        })));

        // This is evaluated once at build time, so toggling the checkbox alone would not add or
        // remove this row without the reopen above.
        if (Module_Hitbox.isEnabled()) {
            rows.add(new SettingRow("Color",
                    SettingsControls.makeColorPickerRow(
                            Identifier.fromNamespaceAndPath("citrus", "textures/icons/colorpicker.png"),
                            16,
                            Module_Hitbox.getArgbColor(),
                            Module_Hitbox::setArgbColor)));
        }

        // Returns a mutable ArrayList, unlike the unmodifiable lists from the other builders.
        return rows;
    }

    /**
     * Pairs the shared corner picker with three independent visibility checkboxes and a background
     * color picker.
     */
    public static List<SettingRow> effects() {
        var positionStates = List.of(
                new SettingsControls.ButtonState("L-TOP",   () -> Module_Effects.setPosition(1, 1)),
                new SettingsControls.ButtonState("R-TOP",   () -> Module_Effects.setPosition(99, 1)),
                new SettingsControls.ButtonState("R-BOTTOM",() -> Module_Effects.setPosition(99, 99)),
                new SettingsControls.ButtonState("L-BOTTOM",() -> Module_Effects.setPosition(1, 99))
        );

        // Each checkbox starts from its module getter and writes back through the paired setter
        // method reference.
        return List.of(
                new SettingRow("",
                        SettingsControls.makeSectionHeader(267, "Position")),
                new SettingRow("Position",
                        SettingsControls.makeCyclingButton(MainUI.GLASS_PANEL, positionStates, positionIndex(Config.get().effectsX, Config.get().effectsY))),

                new SettingRow("",
                        SettingsControls.makeSectionHeader(267, "Customizaton")),
                new SettingRow("Show Background",
                        SettingsControls.makeCheckbox(
                                MainUI.FLAT,
                                MainUI.GLASS_PANEL,
                                Module_Effects.isBackgroundEnabled(),
                                Module_Effects::setBackgroundEnabled)),
                new SettingRow("Show Timer",
                        SettingsControls.makeCheckbox(
                                MainUI.FLAT,
                                MainUI.GLASS_PANEL,
                                Module_Effects.isTimerEnabled(),
                                Module_Effects::setTimerEnabled)),
                new SettingRow("Show Name",
                        SettingsControls.makeCheckbox(
                                MainUI.FLAT,
                                MainUI.GLASS_PANEL,
                                Module_Effects.isNameEnabled(),
                                Module_Effects::setNameEnabled)),
                new SettingRow("Background",
                        SettingsControls.makeColorPickerRow(
                                Identifier.fromNamespaceAndPath("citrus", "textures/icons/colorpicker.png"),
                                16,
                                Module_Effects.getBgColor(),
                                Module_Effects::setBgColor))
        );
    }

}
