/*
 * Assembles the six module rows, each pairing a display name with a row from ModuleRow.build. All
 * rows share the same three MainUI surfaces, the MC_FIVE font, an 18x18 icon and the settings
 * icon. Each row's toggle reads and writes its module's static isEnabled and setEnabled through
 * toggleState. Every settings callback stores a key in Config.lastModule and saves before anything
 * else. Five of them then pass that key to openSettingsByKey, while Fullbright only stores and
 * saves.
 */
package de.belretia.UIHelper;

import de.belretia.Config;
import de.belretia.UI.MainUI;
import de.belretia.UI.modules.Module_Coords;
import de.belretia.UI.modules.Module_Effects;
import de.belretia.UI.modules.Module_FPS;
import de.belretia.UI.modules.Module_Fullbright;
import de.belretia.UI.modules.Module_Hitbox;
import de.belretia.UI.modules.Module_KeyStrokes;

import io.wispforest.owo.ui.container.FlowLayout;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.resources.Identifier;

public class ModuleRows {

	/**
	 * name matches the row's title text, not the settings key: "Coordinates" stores "Coords" and
	 * "Keystrokes" stores "Key".
	 */
	public record Entry(String name, FlowLayout row) {}

	/**
	 * Built once and passed as the settings button icon to every row.
	 */
	private static final Identifier SETTINGS_ICON =
			Identifier.fromNamespaceAndPath("citrus", "textures/icons/settings.png");


	/**
	 * Builds new row components on each call, so callers receive fresh layouts. List.of keeps the
	 * written order and cannot be modified.
	 */
	public static List<Entry> buildAll(Consumer<String> openSettingsByKey) {
		return List.of(

				entry("Effects", ModuleRow.build(
						MainUI.GLASS_PANEL, MainUI.DISABLED, MainUI.FLAT,
						Identifier.fromNamespaceAndPath("citrus", "textures/icons/effect.png"), 18, 18, MainUI.MC_FIVE,
						"Effects", "Shows active effects",
						toggleState(Module_Effects::isEnabled, Module_Effects::setEnabled),
						SETTINGS_ICON, () -> { Config.get().lastModule = "Effects"; Config.get().save(); openSettingsByKey.accept("Effects"); },
						"Module Enabled", "Effects display is now active",
						"Module Disabled", "Effects display is now inactive")),

				entry("Hitbox", ModuleRow.build(
						MainUI.GLASS_PANEL, MainUI.DISABLED, MainUI.FLAT,
						Identifier.fromNamespaceAndPath("citrus", "textures/icons/hitbox.png"), 18, 18, MainUI.MC_FIVE,
						"Hitbox", "Customize hitboxes",
						toggleState(Module_Hitbox::isEnabled, Module_Hitbox::setEnabled),
						SETTINGS_ICON, () -> { Config.get().lastModule = "Hitbox"; Config.get().save(); openSettingsByKey.accept("Hitbox"); },
						"Module Enabled", "Hitbox color is now active",
						"Module Disabled", "Hitbox color is now inactive")),

				entry("Coordinates", ModuleRow.build(
						MainUI.GLASS_PANEL, MainUI.DISABLED, MainUI.FLAT,
						Identifier.fromNamespaceAndPath("citrus", "textures/icons/coordinates.png"), 18, 18, MainUI.MC_FIVE,
						"Coordinates", "Shows your Position",
						toggleState(Module_Coords::isEnabled, Module_Coords::setEnabled),
						SETTINGS_ICON, () -> { Config.get().lastModule = "Coords"; Config.get().save(); openSettingsByKey.accept("Coords"); },
						"Module Enabled", "Coordinates is now active",
						"Module Disabled", "Coordinates is now inactive")),

				entry("Keystrokes", ModuleRow.build(
						MainUI.GLASS_PANEL, MainUI.DISABLED, MainUI.FLAT,
						Identifier.fromNamespaceAndPath("citrus", "textures/icons/keystrokes.png"), 18, 18, MainUI.MC_FIVE,
						"Keystrokes", "Current Key Presses",
						toggleState(Module_KeyStrokes::isEnabled, Module_KeyStrokes::setEnabled),
						SETTINGS_ICON, () -> { Config.get().lastModule = "Key"; Config.get().save(); openSettingsByKey.accept("Key"); },
						"Module Enabled", "Keystrokes is now active",
						"Module Disabled", "KeyStrokes is now inactive")),

				entry("FPS", ModuleRow.build(
						MainUI.GLASS_PANEL, MainUI.DISABLED, MainUI.FLAT,
						Identifier.fromNamespaceAndPath("citrus", "textures/icons/fps.png"), 18, 18, MainUI.MC_FIVE,
						"FPS", "Displays your FPS",
						toggleState(Module_FPS::isEnabled, Module_FPS::setEnabled),
						SETTINGS_ICON, () -> { Config.get().lastModule = "FPS"; Config.get().save(); openSettingsByKey.accept("FPS"); },
						"Module Enabled", "FPS counter is now active",
						"Module Disabled", "FPS counter is now inactive")),

				entry("Fullbright", ModuleRow.build(
						MainUI.GLASS_PANEL, MainUI.DISABLED, MainUI.FLAT,
						Identifier.fromNamespaceAndPath("citrus", "textures/icons/fullbright.png"), 18, 18, MainUI.MC_FIVE,
						"Fullbright", "Max brightness",
						toggleState(Module_Fullbright::isEnabled, Module_Fullbright::setEnabled),
						SETTINGS_ICON, () -> { Config.get().lastModule = "Fullbright"; Config.get().save(); },
						"Module Enabled", "Fullbright is now active",
						"Module Disabled", "Fullbright is now inactive"))
		);
	}

	/**
	 * Keeps the list in buildAll short; it adds no behaviour beyond the record constructor.
	 */
	private static Entry entry(String name, FlowLayout row) {
		return new Entry(name, row);
	}

	/**
	 * Adapts a getter and setter pair to ToggleState. Both are called on every get and set, so the
	 * row always reflects the module's live value. The setter receives a boxed Boolean.
	 */
	private static ModuleRow.ToggleState toggleState(BooleanSupplier get, Consumer<Boolean> set) {
		return new ModuleRow.ToggleState() {
			@Override public boolean get() { return get.getAsBoolean(); }
			@Override public void set(boolean v) { set.accept(v); }
		};
	}
}
