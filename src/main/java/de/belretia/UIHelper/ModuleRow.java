/*
 * Builds one module row with an icon, a title and description, a spacer and a small settings
 * button, and paints its background from a ToggleState. The row starts at a fixed size of 0 and
 * animates to 260x35 over 150 ms. Hover handlers repaint the surface from the current state. A
 * mouse-down flips the state, recolours the title and the surface, shows a toast and plays a
 * click.
 */
package de.belretia.UIHelper;

import de.belretia.Config;

import io.wispforest.owo.ui.component.LabelComponent;
import io.wispforest.owo.ui.component.UIComponents;
import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.container.UIContainers;
import io.wispforest.owo.ui.core.Color;
import io.wispforest.owo.ui.core.Easing;
import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.Insets;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.Surface;
import io.wispforest.owo.ui.core.VerticalAlignment;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;

public class ModuleRow {

	/**
	 * Read every time a surface is chosen, so a change made elsewhere shows up on the next hover.
	 */
	public interface ToggleState {
		boolean get();
		void set(boolean value);
	}

	/**
	 * ARGB values; the outline uses the same RGB as the fill at a higher alpha (0x60 against
	 * 0x30).
	 */
	private static final int ENABLED_OUTLINE_COLOR  = 0x6064DE4B;
	private static final int ENABLED_SURFACE_COLOR  = 0x3064DE4B;

	/**
	 * An enabled title is 0xFFFFFF in both themes; only the disabled colour depends on Config's
	 * darkMode.
	 */
	private static int titleColor(boolean enabled) {
		if (Config.get().darkMode) {
			return enabled ? 0xFFFFFF : 0xFF8A8E96;
		} else {
			return enabled ? 0xFFFFFF : 0xFFAAB0B8;
		}
	}

	private static int descColor() {
		return Config.get().darkMode ? 0xFFA0A4AA : 0xFF6A6E76;
	}


	public static FlowLayout build(
			Surface enabledSurface,
			Surface disabledSurface,
			Surface flatSurface,    // plain surface for the settings button
			Identifier icon,
			int iconWidth, int iconHeight,
			Identifier titleFont,
			String title,
			String description,
			ToggleState state,
			Identifier settingsIcon,
			Runnable onSettingsClick,
			String enabledToastTitle,
			String enabledToastMessage,
			String disabledToastTitle,
			String disabledToastMessage
	) {
		FlowLayout row = UIContainers.horizontalFlow(Sizing.content(), Sizing.content());
		row.gap(6);
		row.verticalAlignment(VerticalAlignment.TOP);
		row.horizontalAlignment(HorizontalAlignment.CENTER);
		row.padding(Insets.of(6));
		// Starting at fixed 0 gives the animations at the end of build a size to grow from.
		row.horizontalSizing(Sizing.fixed(0));
		row.verticalSizing(Sizing.fixed(0));
		row.surface(
				state.get()
						? Surface.flat(ENABLED_SURFACE_COLOR).and(Surface.outline(ENABLED_OUTLINE_COLOR))
						: disabledSurface.and(Surface.outline(0x50888888))
		);

		// child returns the row itself, so these two chained calls set the row's alignment and
		// replace the CENTER and TOP set above.
		row.child(UIComponents.texture(icon, 0, 0, iconWidth, iconHeight, iconWidth, iconHeight))
				.horizontalAlignment(HorizontalAlignment.LEFT)
				.verticalAlignment(VerticalAlignment.CENTER);

		FlowLayout textStack = UIContainers.verticalFlow(Sizing.content(), Sizing.content());
		textStack.gap(2);
		textStack.horizontalAlignment(HorizontalAlignment.LEFT);
		textStack.verticalAlignment(VerticalAlignment.CENTER);

		LabelComponent titleLabel = UIComponents.label(Component.literal(title).withStyle(style -> style.withFont(new FontDescription.Resource(titleFont))));
		titleLabel.color(Color.ofRgb(titleColor(state.get())));
		textStack.child(titleLabel);

		// Capped at 190 so long descriptions wrap instead of widening the row.
		textStack.child(UIComponents.label(Component.literal(description)).color(Color.ofRgb(descColor())).maxWidth(190));

		row.child(textStack);
		// The spacer pushes the settings button to the far end of the row.
		row.child(UIComponents.spacer());

		FlowLayout settingsButton = SettingsControls.makeSmallButton(flatSurface, settingsIcon, onSettingsClick);
		row.child(settingsButton);

		// On hover an enabled row keeps its outline and raises fill alpha to 0x45; a disabled row
		// gets a flat fill instead of disabledSurface.
		row.mouseEnter().subscribe(() -> row.surface(
				state.get()
						? Surface.flat(0x4564DE4B).and(Surface.outline(ENABLED_OUTLINE_COLOR))
						: Surface.flat(0x20888888).and(Surface.outline(0x40888888))
		));

		row.mouseLeave().subscribe(() -> row.surface(
				state.get()
						? Surface.flat(ENABLED_SURFACE_COLOR).and(Surface.outline(ENABLED_OUTLINE_COLOR))
						: disabledSurface.and(Surface.outline(0x50888888))
		));

		// Negates the current state and writes it back, then passes the row title as the first
		// toast argument. Returning true reports the click as handled.
		row.mouseDown().subscribe((click, doubled) -> {
			boolean newEnabled = !state.get();
			state.set(newEnabled);

			titleLabel.color(Color.ofRgb(titleColor(newEnabled)));
			row.surface(newEnabled
					? Surface.flat(ENABLED_SURFACE_COLOR).and(Surface.outline(ENABLED_OUTLINE_COLOR))
					: disabledSurface);

			if (newEnabled) {
				CitrusToast.addOrUpdate(title, enabledToastTitle, enabledToastMessage);
			} else {
				CitrusToast.addOrUpdate(title, disabledToastTitle, disabledToastMessage);
			}
			UISounds.playClick();
			return true;
		});

		// forwards starts each 150 ms cubic animation from the initial fixed 0 size.
		row.horizontalSizing().animate(150, Easing.CUBIC, Sizing.fixed(260)).forwards();
		row.verticalSizing().animate(150, Easing.CUBIC, Sizing.fixed(35)).forwards();

		return row;
	}


}
