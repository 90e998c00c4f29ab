/*
 * Builds the main in-game menu screen: a panel that grows open, with a tab bar on top, a sidebar
 * on the left and a content area whose children are replaced whenever a tab, sidebar button or
 * module key is chosen. The static surfaces come from Config's dark-mode and blur settings and are
 * shared with other UI code. rebuildSurfaces refreshes them and restyles the last built panel
 * through panelRef. build creates the layout once, keeps the content container, then fills it with
 * either the module named in the constructor or the general panel. switchToContent and
 * openModuleSettings both clear content before refilling it, and removal clears the quests panel's
 * active handle.
 */
package de.belretia.UI;

import de.belretia.Config;
import de.belretia.UIHelper.DraggableHud;
import de.belretia.UIHelper.ModuleSettings;
import de.belretia.UIHelper.ScalableButton;
import de.belretia.UIHelper.ScalableLabel;
import de.belretia.UIHelper.ScaleValue;
import de.belretia.UIHelper.SettingsControls;
import de.belretia.UIHelper.UISounds;
import de.belretia.client.Verifier;

import io.wispforest.owo.ui.base.BaseOwoScreen;
import io.wispforest.owo.ui.component.UIComponents;
import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.container.UIContainers;
import io.wispforest.owo.ui.core.Color;
import io.wispforest.owo.ui.core.Easing;
import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.Insets;
import io.wispforest.owo.ui.core.OwoUIAdapter;
import io.wispforest.owo.ui.core.Positioning;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.Surface;
import io.wispforest.owo.ui.core.VerticalAlignment;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;

public class MainUI extends BaseOwoScreen<FlowLayout> {

	/**
	 * Font identifier applied to tab labels, module titles and setting labels through
	 * FontDescription.Resource.
	 */
	public static final Identifier MC_FIVE = Identifier.fromNamespaceAndPath("citrus", "ps2p");

	/**
	 * These fields are not final so rebuildSurfaces can replace them. They are first computed at
	 * class load from Config.get(), so a later change to darkMode or panelBlur only shows once
	 * rebuildSurfaces runs.
	 */
	public static Surface PANEL_SURFACE = buildPanelSurface();
	public static Surface GLASS_PANEL = buildGlassSurface();
	public static Surface DISABLED = buildDisabledSurface();
	public static Surface FLAT = buildFlatSurface();

	/**
	 * Layers are stacked blur, then fill, then green outline. A panelBlur of zero or below leaves
	 * out the blur layer and keeps only the fill and outline.
	 */
	private static Surface buildPanelSurface() {
		float blur = Config.get().panelBlur;
		int fill = Config.get().darkMode ? 0x801C1C1C : 0x40FFFFFF;
		if (blur <= 0) {
			return Surface.flat(fill).and(Surface.outline(0xFF64DE4B));
		}
		return Surface.blur(blur, 15).and(Surface.flat(fill)).and(Surface.outline(0xFF64DE4B));
	}

	/**
	 * Same layering as the panel surface, but with a fixed blur of 5 that ignores panelBlur.
	 */
	private static Surface buildGlassSurface() {
		int fill = Config.get().darkMode ? 0x70282828 : 0x40FFFFFF;
		return Surface.blur(5, 15).and(Surface.flat(fill)).and(Surface.outline(0xFF64DE4B));
	}

	/**
	 * Blur and fill only, with no outline, which keeps disabled elements visibly flatter than
	 * panels.
	 */
	private static Surface buildDisabledSurface() {
		int fill = Config.get().darkMode ? 0x30050505 : 0x401C1C1C;
		return Surface.blur(5, 15).and(Surface.flat(fill));
	}

	private static Surface buildFlatSurface() {
		int fill = Config.get().darkMode ? 0x601C1C1C : 0x40FFFFFF;
		return Surface.blur(5, 15).and(Surface.flat(fill));
	}

	/**
	 * The statics are rebuilt before the panel is restyled, so the open panel receives the new
	 * PANEL_SURFACE. Components that already hold one of the other surfaces keep their old one
	 * until they are rebuilt.
	 */
	public static void rebuildSurfaces() {
		PANEL_SURFACE = buildPanelSurface();
		GLASS_PANEL = buildGlassSurface();
		DISABLED = buildDisabledSurface();
		FLAT = buildFlatSurface();
		if (panelRef != null) {
			panelRef.surface(PANEL_SURFACE);
		}
	}

	/**
	 * Read from Config on every call, so labels built after a dark-mode switch use the new colour.
	 */
	public static int text() {
		return Config.get().darkMode ? 0xFFD0D4DA : 0xFFB0B6C0;
	}

	/**
	 * Returns a plain RGB value with no alpha byte; callers pass it through Color.ofRgb.
	 */
	public static int bright() {
		return 0xFFFFFF;
	}

	public static int tabText() {
		return 0xCCCCCC;
	}

	public static final int PANEL_WIDTH = 320;
	public static final int PANEL_HEIGHT = 190;

	/**
	 * INNER_HEIGHT is the navbar 24 plus divider 1 plus row 161, which is 186. The panel's padding
	 * of 2 on top and bottom brings that to PANEL_HEIGHT 190.
	 */
	public static final int INNER_WIDTH = 320;
	public static final int INNER_HEIGHT = 186;

	public static final int NAVBAR_HEIGHT = 24;
	public static final int DIVIDER_SIZE = 1;
	public static final int SIDEBAR_WIDTH = 44;

	public static final int ROW_HEIGHT = 161;
	public static final int CONTENT_WIDTH = 275;

	/**
	 * Assigned in build. switchToContent, openModuleSettings and openModuleByKey all write into
	 * it, so they must only run after build.
	 */
	private FlowLayout content;
	/**
	 * Null means the general panel is shown first. Otherwise the value is handed to
	 * openModuleByKey.
	 */
	private final String initialModule;

	/**
	 * Static so rebuildSurfaces can reach the panel without a screen instance. Each build
	 * overwrites it with the newest panel.
	 */
	private static FlowLayout panelRef;

	public static FlowLayout getPanel() {
		return panelRef;
	}

	public MainUI() { this(null); }

	/**
	 * The toast sound plays when the screen object is constructed, not when it is displayed.
	 */
	public MainUI(String initialModule) {
		super(Component.literal("Citrus Dev"));
		this.initialModule = initialModule;
		UISounds.playToast();
	}

	@Override
	protected OwoUIAdapter<FlowLayout> createAdapter() {
		// The root is a vertical flow; build centres the single panel inside it on both axes.
		return OwoUIAdapter.create(this, UIContainers::verticalFlow);
	}

	@Override
	protected void build(FlowLayout rootComponent) {
		rootComponent.gap(0);
		rootComponent.horizontalAlignment(HorizontalAlignment.CENTER)
			.verticalAlignment(VerticalAlignment.CENTER);

		var panel = UIContainers.verticalFlow(Sizing.content(), Sizing.content());
		panelRef = panel;
		panel.gap(0);
		panel.padding(Insets.of(2));
		panel.horizontalAlignment(HorizontalAlignment.CENTER)
			.verticalAlignment(VerticalAlignment.CENTER);

		// The panel starts at 0×0 and animates to PANEL_WIDTH×PANEL_HEIGHT over 300 ms, giving a
		// grow-open effect. Its children are sized with fixed values from the start.
		panel.horizontalSizing(Sizing.fixed(0));
		panel.verticalSizing(Sizing.fixed(0));
		panel.horizontalSizing().animate(300, Easing.CUBIC, Sizing.fixed(PANEL_WIDTH)).forwards();
		panel.verticalSizing().animate(300, Easing.CUBIC, Sizing.fixed(PANEL_HEIGHT)).forwards();

		panel.surface(PANEL_SURFACE);

		var navbar = UIContainers.horizontalFlow(Sizing.fixed(INNER_WIDTH), Sizing.fixed(NAVBAR_HEIGHT));
		navbar.verticalAlignment(VerticalAlignment.CENTER);
		navbar.horizontalAlignment(HorizontalAlignment.CENTER);
		navbar.gap(16);

		var logo = UIComponents.texture(
			Identifier.fromNamespaceAndPath("citrus", "textures/icons/citrus-logo.png"),
			0, 0, 30, 30, 30, 30
		);
		// Absolute positioning takes the logo out of the navbar's centred flow, so only the tabs,
		// spaced 16 apart, are centred.
		logo.positioning(io.wispforest.owo.ui.core.Positioning.absolute(4, -3));
		navbar.child(logo);

		// Each tab action rebuilds content through switchToContent. General receives
		// openModuleByKey so picking a module there opens its settings page.
		record TabDef(String label, Runnable onClick) {}
		List<TabDef> tabs = List.of(
			new TabDef("General", () -> switchToContent(c -> GeneralPanel.build(c, CONTENT_WIDTH, ROW_HEIGHT, this::openModuleByKey))),
			new TabDef("Quests", () -> switchToContent(c -> QuestsPanel.build(c, CONTENT_WIDTH, ROW_HEIGHT))),
			new TabDef("Settings", () -> switchToContent(c -> SettingsPanel.build(c, CONTENT_WIDTH)))
		);
		for (var tab : tabs) {
			navbar.child(makeTab(tab.label(), tab.onClick()));
		}

		panel.child(navbar);

		// This empty 1-pixel flow reserves the divider's row in the vertical layout. The visible
		// line below is placed absolutely at y = NAVBAR_HEIGHT over it, so drawing it does not
		// shift the other children.
		var navDividerSpacer = UIContainers.horizontalFlow(Sizing.fixed(INNER_WIDTH), Sizing.fixed(DIVIDER_SIZE));
		panel.child(navDividerSpacer);

		var navDivider = UIContainers.horizontalFlow(Sizing.fixed(INNER_WIDTH), Sizing.fixed(DIVIDER_SIZE));
		navDivider.surface(Surface.flat(0x20FFFFFF));
		navDivider.positioning(io.wispforest.owo.ui.core.Positioning.absolute(0, NAVBAR_HEIGHT));
		panel.child(navDivider);

		var row = UIContainers.horizontalFlow(Sizing.fixed(INNER_WIDTH), Sizing.fixed(ROW_HEIGHT));
		row.gap(0);

		var sidebar = buildSidebar();
		row.child(sidebar);

		content = UIContainers.verticalFlow(Sizing.fixed(CONTENT_WIDTH), Sizing.fixed(ROW_HEIGHT));
		content.gap(2);
		content.padding(Insets.of(4));
		content.horizontalAlignment(HorizontalAlignment.CENTER);
		content.verticalAlignment(VerticalAlignment.TOP);

		row.child(content);
		panel.child(row);

		// Authorization is read once per build, so the label does not change while the screen
		// stays open.
		boolean authorized = Verifier.isAuthorized();
		var authorization = new ScalableLabel(
			Component.literal(authorized ? "AUTORISIERT" : "NICHT AUTORISIERT")
		);
		authorization.color(Color.ofRgb(authorized ? 0x64DE4B : 0xFF5555));
		authorization.horizontalTextAlignment(HorizontalAlignment.LEFT);
		authorization.verticalTextAlignment(VerticalAlignment.BOTTOM);
		authorization.horizontalSizing(Sizing.fixed(CONTENT_WIDTH - 8));
		authorization.verticalSizing(Sizing.fixed(12));
		// Relative (0, 100) pins the label to the panel's bottom-left, over the layout instead of
		// in the flow. The version label uses (100, 100) for the bottom-right.
		authorization.positioning(Positioning.relative(0, 100));
		authorization.scale().set(new ScaleValue(0.7f));
		panel.child(authorization);

		var version = new ScalableLabel(Component.literal("Citrus v2.0"));
		version.horizontalTextAlignment(HorizontalAlignment.RIGHT);
		version.verticalTextAlignment(VerticalAlignment.BOTTOM);
		version.horizontalSizing(Sizing.fixed(CONTENT_WIDTH - 8));
		version.verticalSizing(Sizing.fixed(12));
		version.positioning(Positioning.relative(100, 100));
		version.scale().set(new ScaleValue(0.7f));
		panel.child(version);

		rootComponent.child(panel);

		// An unrecognised key still reaches openModuleByKey's default branch, which shows the
		// general panel.
		if (this.initialModule != null) {
			openModuleByKey(this.initialModule);
		} else {
			GeneralPanel.build(content, CONTENT_WIDTH, ROW_HEIGHT, this::openModuleByKey);
		}
	}

	/**
	 * Alignment is reset to centre/top because openModuleSettings switches content to left
	 * alignment. Without the reset, a tab opened after a settings page would stay left-aligned.
	 */
	private void switchToContent(Consumer<FlowLayout> builder) {
		content.clearChildren();
		content.horizontalAlignment(io.wispforest.owo.ui.core.HorizontalAlignment.CENTER);
		content.verticalAlignment(io.wispforest.owo.ui.core.VerticalAlignment.TOP);
		builder.accept(content);
	}

	private FlowLayout makeTab(String text, Runnable onClick) {
		var tab = UIContainers.verticalFlow(Sizing.content(), Sizing.content());
		tab.verticalAlignment(VerticalAlignment.CENTER);
		tab.horizontalAlignment(HorizontalAlignment.CENTER);
		tab.padding(Insets.of(2, 0, 2, 2));
		tab.gap(2);

		var label = UIComponents.label(Component.literal(text)
			.withStyle(s -> s.withFont(new FontDescription.Resource(MC_FIVE))))
			.color(Color.ofRgb(tabText()))
			.shadow(true);
		tab.child(label);

		// underline is fully transparent until the tab is hovered
		var underline = UIContainers.horizontalFlow(Sizing.fixed(Math.max(text.length() * 6, 10)), Sizing.fixed(1));
		underline.surface(Surface.flat(0x00FFFFFF));
		tab.child(underline);

		tab.mouseEnter().subscribe(() -> {
			label.color(Color.ofRgb(bright()));
			underline.surface(Surface.flat(0xFFFFFFFF));
		});
		tab.mouseLeave().subscribe(() -> {
			label.color(Color.ofRgb(tabText()));
			underline.surface(Surface.flat(0x00FFFFFF));
		});
		// Returning true marks the click as handled after the sound plays and the tab action runs.
		tab.mouseDown().subscribe((click, doubled) -> {
			UISounds.playClick();
			onClick.run();
			return true;
		});

		return tab;
	}

	/**
	 * The sidebar colours are read on every call, so hover and leave handlers use the dark-mode
	 * setting current at the time of the event.
	 */
	public static int sidebarBtnFill() {
		return Config.get().darkMode ? 0x20000000 : 0x40FFFFFF;
	}

	public static int sidebarBtnHover() {
		return Config.get().darkMode ? 0x2064DE4B : 0xA0FFFFFF;
	}

	public static int sidebarBtnOutline() {
		return Config.get().darkMode ? 0x20FFFFFF : 0x60FFFFFF;
	}

	public static int sidebarBtnHoverOutline() {
		return Config.get().darkMode ? 0x8064DE4B : 0xFFFFFFFF;
	}

	/**
	 * Two icon buttons sit at the top. A spacer then takes the free height of the fixed ROW_HEIGHT
	 * column, which pushes the admin and edit buttons to its bottom.
	 */
	private FlowLayout buildSidebar() {
		var sidebar = UIContainers.verticalFlow(Sizing.fixed(SIDEBAR_WIDTH), Sizing.fixed(ROW_HEIGHT));
		sidebar.horizontalAlignment(HorizontalAlignment.CENTER);
		sidebar.verticalAlignment(VerticalAlignment.TOP);
		sidebar.padding(Insets.of(4));
		sidebar.gap(2);

		sidebar.child(makeSidebarButton(
			Identifier.fromNamespaceAndPath("citrus", "textures/icons/cosmetics.png"),
			() -> Minecraft.getInstance().setScreen(new CosmeticsUI())
		));
		sidebar.child(makeSidebarButton(
			Identifier.fromNamespaceAndPath("citrus", "textures/icons/friends.png"),
			() -> {}
		));

		sidebar.child(io.wispforest.owo.ui.component.UIComponents.spacer());

		// Built by hand rather than with makeSidebarButton because its child is a text label
		// instead of a 12-pixel texture.
		var adminButton = UIContainers.verticalFlow(Sizing.fixed(36), Sizing.fixed(18));
		adminButton.horizontalAlignment(HorizontalAlignment.CENTER);
		adminButton.verticalAlignment(VerticalAlignment.CENTER);
		adminButton.surface(Surface.flat(sidebarBtnFill()).and(Surface.outline(sidebarBtnOutline())));
		adminButton.child(io.wispforest.owo.ui.component.UIComponents.label(
			Component.literal("A")
		).color(Color.ofRgb(bright())));
		adminButton.mouseEnter().subscribe(() -> adminButton.surface(Surface.flat(sidebarBtnHover()).and(Surface.outline(sidebarBtnHoverOutline()))));
		adminButton.mouseLeave().subscribe(() -> adminButton.surface(Surface.flat(sidebarBtnFill()).and(Surface.outline(sidebarBtnOutline()))));
		adminButton.mouseDown().subscribe((click, doubled) -> {
			UISounds.playClick();
			switchToContent(c -> AdminPanel.build(c, CONTENT_WIDTH));
			return true;
		});
		sidebar.child(adminButton);

		var editButton = UIContainers.verticalFlow(Sizing.fixed(36), Sizing.fixed(18));
		editButton.horizontalAlignment(HorizontalAlignment.CENTER);
		editButton.verticalAlignment(VerticalAlignment.CENTER);
		editButton.surface(Surface.flat(sidebarBtnFill()).and(Surface.outline(sidebarBtnOutline())));
		editButton.child(UIComponents.texture(
			Identifier.fromNamespaceAndPath("citrus", "textures/icons/edit.png"),
			0, 0, 16, 16, 16, 16
		));
		editButton.mouseEnter().subscribe(() -> editButton.surface(Surface.flat(sidebarBtnHover()).and(Surface.outline(sidebarBtnHoverOutline()))));
		editButton.mouseLeave().subscribe(() -> editButton.surface(Surface.flat(sidebarBtnFill()).and(Surface.outline(sidebarBtnOutline()))));
		// Edit mode is switched on before the screen is closed with setScreen(null), so the HUD
		// elements appear ready to drag once the menu is gone.
		editButton.mouseDown().subscribe((click, doubled) -> {
			UISounds.playClick();
			DraggableHud.setEditMode(true);
			Minecraft.getInstance().setScreen(null);
			return true;
		});
		sidebar.child(editButton);

		return sidebar;
	}

	/**
	 * The hover and leave handlers swap the whole surface between the normal and hover
	 * fill-plus-outline pairs, so the button has no separate hover state to track.
	 */
	private FlowLayout makeSidebarButton(Identifier texture, Runnable onClick) {
		var button = UIContainers.verticalFlow(Sizing.fixed(36), Sizing.fixed(18));
		button.horizontalAlignment(HorizontalAlignment.CENTER);
		button.verticalAlignment(VerticalAlignment.CENTER);
		button.surface(Surface.flat(sidebarBtnFill()).and(Surface.outline(sidebarBtnOutline())));
		button.child(UIComponents.texture(texture, 0, 0, 12, 12, 12, 12));
		button.mouseEnter().subscribe(() -> button.surface(Surface.flat(sidebarBtnHover()).and(Surface.outline(sidebarBtnHoverOutline()))));
		button.mouseLeave().subscribe(() -> button.surface(Surface.flat(sidebarBtnFill()).and(Surface.outline(sidebarBtnOutline()))));
		button.mouseDown().subscribe((click, doubled) -> {
			UISounds.playClick();
			onClick.run();
			return true;
		});
		return button;
	}

	/**
	 * The button starts at scale 0 and grows to 1. animateDelay is used as that animation's
	 * duration in milliseconds; hovering scales it to 1.1 over 120 ms.
	 */
	private ScalableButton makeSidebarButton(String symbol, int animateDelay) {
		var button = new ScalableButton(
			Component.literal(symbol),
			btn -> UISounds.playClick(),
			sidebarBtnFill(), sidebarBtnHover(), sidebarBtnOutline(), sidebarBtnHoverOutline(),
			1
		);
		button.horizontalSizing(Sizing.fixed(36));
		button.verticalSizing(Sizing.fixed(18));
		button.scale().set(new ScaleValue(0.0f));
		button.scale().animate(animateDelay, Easing.CUBIC, new ScaleValue(1.0f)).forwards();
		button.mouseEnter().subscribe(() -> button.scale().animate(120, Easing.CUBIC, new ScaleValue(1.1f)).forwards());
		button.mouseLeave().subscribe(() -> button.scale().animate(120, Easing.CUBIC, new ScaleValue(1.0f)).forwards());
		return button;
	}

	/**
	 * Content is cleared and left-aligned for a header row followed by a scrollable list. The
	 * scroll area is ROW_HEIGHT − 24 = 137 pixels high, leaving room for the header. The "<"
	 * button returns to the general panel through switchToContent, which restores centre
	 * alignment.
	 */
	private void openModuleSettings(String title, java.util.List<ModuleSettings.SettingRow> rows) {
		content.clearChildren();
		content.horizontalAlignment(HorizontalAlignment.LEFT);
		content.verticalAlignment(VerticalAlignment.TOP);

		var header = UIContainers.horizontalFlow(Sizing.fixed(CONTENT_WIDTH - 8), Sizing.content());
		header.verticalAlignment(VerticalAlignment.CENTER);
		header.horizontalAlignment(HorizontalAlignment.LEFT);
		header.gap(4);

		header.child(SettingsControls.makeTextButton(
			FLAT,
			"<",
			() -> switchToContent(c -> GeneralPanel.build(c, CONTENT_WIDTH, ROW_HEIGHT, this::openModuleByKey))
		));

		header.child(
			UIComponents.label(Component.literal(title)
				.withStyle(s -> s.withFont(new FontDescription.Resource(MC_FIVE))))
				.color(Color.ofRgb(bright()))
		);
		content.child(header);

		var rowsContainer = UIContainers.verticalFlow(Sizing.fixed(CONTENT_WIDTH - 8), Sizing.content());
		rowsContainer.gap(1);
		rowsContainer.verticalAlignment(VerticalAlignment.TOP);
		rowsContainer.horizontalAlignment(HorizontalAlignment.LEFT);

		for (var setting : rows) {
			// A row with an empty label gets its control added directly, at full row width.
			// Otherwise label, spacer and control sit in a 16-pixel row, with the spacer pushing
			// the control to the right edge.
			if (setting.label().isEmpty()) {
				rowsContainer.child(setting.control());
			} else {
				var row = UIContainers.horizontalFlow(Sizing.fixed(CONTENT_WIDTH - 8), Sizing.fixed(16));
				row.verticalAlignment(VerticalAlignment.CENTER);
				row.horizontalAlignment(HorizontalAlignment.LEFT);
				row.gap(4);

				row.child(
					UIComponents.label(Component.literal(setting.label())
						.withStyle(s -> s.withFont(new FontDescription.Resource(MC_FIVE))))
						.color(Color.ofRgb(text()))
				);
				row.child(io.wispforest.owo.ui.component.UIComponents.spacer());
				row.child(setting.control());
				rowsContainer.child(row);
			}
		}

		content.child(UIContainers.verticalScroll(Sizing.fixed(CONTENT_WIDTH - 8), Sizing.fixed(ROW_HEIGHT - 24), rowsContainer));
	}

	/**
	 * Maps short keys to titled settings pages, so "Key" opens "Keystrokes". Hitbox receives this
	 * method so its settings can open another module page.
	 */
	private void openModuleByKey(String key) {
		switch (key) {
			case "FPS" -> openModuleSettings("FPS", ModuleSettings.fps());
			case "Key" -> openModuleSettings("Keystrokes", ModuleSettings.keystrokes());
			case "Coords" -> openModuleSettings("Coordinates", ModuleSettings.coords());
			case "Hitbox" -> openModuleSettings("Hitbox", ModuleSettings.hitbox(this::openModuleByKey));
			case "Effects" -> openModuleSettings("Effects", ModuleSettings.effects());
			default -> GeneralPanel.build(content, CONTENT_WIDTH, ROW_HEIGHT, this::openModuleByKey);
		}
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps the game running behind the menu in single-player.
		return false;
	}

	@Override
	public void removed() {
		super.removed();
		QuestsPanel.clearActiveHandle();
	}
}
