/*
 * Shows a non-pausing screen where the player turns cosmetics on and off, using cards grouped by
 * category beside a live preview of their own character. build seeds the shared pendingCosmetics
 * set from the saved config and lays out the animated panel. It then fills the card list and
 * pushes the current selection to the local cosmetic manager. Each card click flips that card's
 * state and updates pendingCosmetics. The new selection is then applied locally, saved to the
 * config and sent through CosmeticHelper as one comma-joined string, or "none" when nothing is
 * selected.
 */
package de.belretia.UI;

import de.belretia.Config;
import de.belretia.UIHelper.EntityPreviewComponent;
import de.belretia.UIHelper.ScalableLabel;
import de.belretia.UIHelper.ScaleValue;
import de.belretia.UIHelper.SettingsControls;
import de.belretia.UIHelper.UISounds;
import de.belretia.client.CosmeticHelper;
import de.belretia.cosmetic.PlayerCosmeticManager;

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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;

public class CosmeticsUI extends BaseOwoScreen<FlowLayout> {
    /**
     * One selectable cosmetic: id is the value stored in the selection and sent on, label is the
     * card caption, and category decides which section header the card sits under.
     */
    private record CosmeticOption(String id, String label, String description, String category) { }

    /**
     * The order here sets the section order and the card order within each section, because
     * grouping keeps categories in the order first seen: head, back, pet.
     */
    private static final List<CosmeticOption> OPTIONS = List.of(
            new CosmeticOption("citrus:angel_halo", "Angel Halo", "A halo above your head", "head"),
            new CosmeticOption("citrus:backpack", "Backpack", "A backpack on your back", "back"),
            new CosmeticOption("citrus:teto", "Teto Bums", "Tetooooo", "head"),
            new CosmeticOption("citrus:teto_pet", "Teto Pet", "awww so cute", "pet"),
            new CosmeticOption("citrus:cat_ears", "Cat Ears", "Femboy Ears!!", "head")
    );

    public static final int PANEL_WIDTH = 400;
    public static final int PANEL_HEIGHT = 224;
    public static final int CONTENT_WIDTH = 384;
    public static final int PREVIEW_WIDTH = 80;
    private static final int BOTTOM_SPACING = 18;

    // Card dimensions
    private static final int CARD_WIDTH = 56;
    /**
     * Includes a 12-pixel strip at the bottom for the name label, so the card's model swatch gets
     * the remaining 72 pixels.
     */
    private static final int CARD_HEIGHT = 84;
    private static final int CARD_GAP = 4;

    private static final int ACCENT_GREEN = 0x64DE4B;
    private static final int BOTTOM_DIVIDER_HEIGHT = 1;

    private static final float NAME_SCALE = 0.7F;
    /**
     * The list column created in build; buildCosmeticsPanel adds the scrolling card list into it.
     */
    private FlowLayout content;

    /**
     * Builds the panel background from config: dark mode picks a dark translucent fill, otherwise
     * a light one is used, and a panelBlur of zero or below drops the blur layer so only the fill
     * and outline are drawn.
     */
    private static io.wispforest.owo.ui.core.Surface buildCosmeticSurface() {
        float blur = Config.get().panelBlur;
        int fill = Config.get().darkMode ? 0x601C1C1C : 0x40FFFFFF;
        if (blur <= 0.0f) return Surface.flat(fill).and(Surface.outline(0x50888888));
        return Surface.blur(blur, 15.0f).and(Surface.flat(fill)).and(Surface.outline(0x50888888));
    }

    /**
     * Cosmetic ids currently chosen on this screen; the LinkedHashSet keeps ids unique and in the
     * order they were picked, so the joined string lists them in that order.
     */
    private Set<String> pendingCosmetics = new LinkedHashSet<>();

    public CosmeticsUI() {
        super(Component.literal("Citrus Cosmetics"));
        UISounds.playToast();
    }

    @Override
    protected OwoUIAdapter<FlowLayout> createAdapter() {
        return OwoUIAdapter.create(this, UIContainers::verticalFlow);
    }

    @Override
    protected void build(FlowLayout rootComponent) {
        // Reseeds the selection from the saved config on every build, so cards start highlighted
        // to match what was last saved; this must happen before buildCosmeticsPanel reads the set.
        pendingCosmetics = new LinkedHashSet<>(Config.get().getSelectedCosmetics());
        rootComponent.gap(0);
        rootComponent.horizontalAlignment(HorizontalAlignment.CENTER)
                .verticalAlignment(VerticalAlignment.CENTER);

        FlowLayout panel = UIContainers.verticalFlow(Sizing.content(), Sizing.content());
        panel.gap(0);
        panel.padding(Insets.of(0));
        panel.horizontalAlignment(HorizontalAlignment.CENTER)
                .verticalAlignment(VerticalAlignment.CENTER);

        // Starting both sizes at zero and animating to 400 by 224 over 300 ms with cubic easing
        // makes the panel grow open rather than appear at full size.
        panel.horizontalSizing(Sizing.fixed(0));
        panel.verticalSizing(Sizing.fixed(0));
        panel.horizontalSizing().animate(300, Easing.CUBIC, Sizing.fixed(PANEL_WIDTH)).forwards();
        panel.verticalSizing().animate(300, Easing.CUBIC, Sizing.fixed(PANEL_HEIGHT)).forwards();
        panel.surface(buildCosmeticSurface().and(Surface.outline(0x70AFAFAF)));

        // Header
        FlowLayout header = UIContainers.horizontalFlow(Sizing.fill(100), Sizing.fixed(20));
        header.verticalAlignment(VerticalAlignment.CENTER);
        header.horizontalAlignment(HorizontalAlignment.CENTER);
        header.padding(Insets.of(0, 4, 4, 4));
        header.child(UIComponents.label(Component.literal("Cosmetics").withStyle(s -> s.withFont(new FontDescription.Resource(MainUI.MC_FIVE))))
                .color(Color.ofRgb(MainUI.tabText())));
        panel.child(header);

        FlowLayout topDivider = UIContainers.horizontalFlow(Sizing.fill(100), Sizing.fixed(1));
        topDivider.surface(Surface.flat(0x70AFAFAF));
        panel.child(topDivider);

        FlowLayout body = UIContainers.horizontalFlow(Sizing.fill(100), Sizing.fixed(180));
        body.gap(0);

        // 384 - 80 - 8 leaves 296 pixels for the list column next to the preview pane.
        int listWidth = CONTENT_WIDTH - PREVIEW_WIDTH - 8;
        this.content = UIContainers.verticalFlow(Sizing.fixed(listWidth), Sizing.fixed(198));
        this.content.gap(2);
        this.content.padding(Insets.of(4));
        this.content.horizontalAlignment(HorizontalAlignment.LEFT);
        this.content.verticalAlignment(VerticalAlignment.TOP);
        body.child(this.content);

        // Divider between the list and the preview.
        FlowLayout previewDivider = UIContainers.verticalFlow(Sizing.fixed(1), Sizing.fill(100));
        previewDivider.surface(Surface.flat(0x70AFAFAF));
        body.child(previewDivider);

        // Preview pane: character preview + view toggle button at the bottom.
        FlowLayout previewPane = UIContainers.verticalFlow(Sizing.fixed(PREVIEW_WIDTH), Sizing.fill(100));
        previewPane.gap(0);
        previewPane.horizontalAlignment(HorizontalAlignment.CENTER);
        previewPane.verticalAlignment(VerticalAlignment.CENTER);
        previewPane.padding(Insets.of(4));
        previewPane.margins(Insets.left(6));
        // Without a client player there is nothing to render, so the pane is added empty; the card
        // swatches are skipped the same way.
        if (Minecraft.getInstance().player != null) {
            EntityPreviewComponent preview = new EntityPreviewComponent(Minecraft.getInstance().player, 50, 0.0625f);
            preview.sizing(Sizing.fixed(72), Sizing.fixed(172));

            // Returning true marks presses on the preview pane as handled.
            previewPane.mouseDown().subscribe((click, doubled) -> true);

            var changeRotationButton = UIComponents.texture(Identifier.fromNamespaceAndPath("citrus", "textures/icons/refresh.png"), 0, 0, 10, 10, 10, 10);
            FlowLayout iconSurface = UIContainers.verticalFlow(Sizing.fixed(16), Sizing.fixed(16));
            iconSurface.surface(MainUI.FLAT);
            iconSurface.horizontalAlignment(HorizontalAlignment.CENTER);
            iconSurface.verticalAlignment(VerticalAlignment.CENTER);
            iconSurface.child(changeRotationButton);
            iconSurface.margins(Insets.bottom(16));
            // Toggles whether the large preview follows the mouse; the icon only flips this flag
            // and returns true to consume the click.
            iconSurface.mouseDown().subscribe((click, doubled) -> {
                boolean newState = !preview.isFollowMouse();
                preview.setFollowMouse(newState);
                return true;
            });
            // Hovering adds an outline on top of the flat surface, and leaving restores the plain
            // flat one.
            iconSurface.mouseEnter().subscribe(() -> iconSurface.surface(MainUI.FLAT.and(Surface.outline(MainUI.sidebarBtnHoverOutline()))));
            iconSurface.mouseLeave().subscribe(() -> iconSurface.surface(MainUI.FLAT));
            iconSurface.tooltip(Component.nullToEmpty("Changes the View"));

            FlowLayout buttonWrapper = UIContainers.verticalFlow(Sizing.fill(100), Sizing.content());
            buttonWrapper.verticalAlignment(VerticalAlignment.BOTTOM);
            buttonWrapper.horizontalAlignment(HorizontalAlignment.CENTER);
            buttonWrapper.child(iconSurface);

            previewPane.child(preview);
            previewPane.child(buttonWrapper);
        }
        body.child(previewPane);
        panel.child(body);

        // Bottom divider.
        FlowLayout bottomDivider = UIContainers.horizontalFlow(Sizing.fill(100), Sizing.fixed(BOTTOM_DIVIDER_HEIGHT));
        bottomDivider.margins(Insets.bottom(BOTTOM_SPACING));
        bottomDivider.surface(Surface.flat(0x70AFAFAF));
        panel.child(bottomDivider);

        rootComponent.child(panel);

        // Runs after the panel tree is complete; applying the pending set locally makes the
        // player's rendered cosmetics match the saved selection as soon as the screen opens.
        buildCosmeticsPanel(content);
        applyPendingCosmeticsLocally();
    }

    /**
     * Fills the given column with a scroll view of section headers and card rows.
     */
    private void buildCosmeticsPanel(FlowLayout content) {
        // Cards are grouped by category and laid out in rows;
        // a new row is created when the current row is full.
        int listWidth = CONTENT_WIDTH - 96;
        // The list is 384 - 96 = 288 pixels wide, and its height follows its content, so the
        // scroll container around it can scroll.
        FlowLayout cosmeticList = UIContainers.verticalFlow(Sizing.fixed(listWidth), Sizing.content());
        cosmeticList.gap(CARD_GAP);
        cosmeticList.verticalAlignment(VerticalAlignment.TOP);
        cosmeticList.horizontalAlignment(HorizontalAlignment.LEFT);

        // Counts one gap per card plus one spare gap: (288 + 4) / (56 + 4) = 4 cards per row, and
        // never fewer than one even if the width were smaller than a card.
        int cardsPerRow = Math.max(1, (listWidth + CARD_GAP) / (CARD_WIDTH + CARD_GAP));
        // Groups options by category into a LinkedHashMap, so sections appear in the order of
        // their first listed option.
        Map<String, List<CosmeticOption>> grouped = OPTIONS.stream()
                .collect(Collectors.groupingBy(CosmeticOption::category, LinkedHashMap::new, Collectors.toList()));

        for (Map.Entry<String, List<CosmeticOption>> entry : grouped.entrySet()) {
            cosmeticList.child(SettingsControls.makeSectionHeader(listWidth, entry.getKey()));

            // col restarts at zero for each category, so every section begins on a fresh row.
            FlowLayout currentRow = null;
            int col = 0;
            for (CosmeticOption option : entry.getValue()) {
                // A new row starts at columns 0, 4, 8 and so on; the three head options share one
                // row, and the back and pet sections get one row each.
                if (col % cardsPerRow == 0) {
                    currentRow = UIContainers.horizontalFlow(Sizing.fixed(listWidth), Sizing.fixed(CARD_HEIGHT));
                    currentRow.gap(CARD_GAP);
                    currentRow.horizontalAlignment(HorizontalAlignment.LEFT);
                    currentRow.verticalAlignment(VerticalAlignment.TOP);
                    cosmeticList.child(currentRow);
                }
                // The initial highlight comes from pendingCosmetics, which build has already
                // filled from the config.
                boolean isSelected = pendingCosmetics.contains(option.id());
                currentRow.child(makeCosmeticCard(option, isSelected));
                col++;
            }
        }

        // Extra bottom spacer.
        FlowLayout spacer = UIContainers.verticalFlow(Sizing.fixed(listWidth), Sizing.fixed(CARD_GAP));
        cosmeticList.child(spacer);

        // The scroll viewport is 172 pixels tall; cards below that height are reached by
        // scrolling.
        int bodyHeight = 172;
        content.child(UIContainers.verticalScroll(Sizing.fixed(listWidth), Sizing.fixed(bodyHeight), cosmeticList));
    }

    /**
     * Pushes the pending selection to the local cosmetic manager for this player's UUID, in the
     * same form used elsewhere: ids joined by commas, e.g. "citrus:angel_halo,citrus:teto", or
     * "none" when empty. Does nothing when there is no player.
     */
    private void applyPendingCosmeticsLocally() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;
        String joined = pendingCosmetics.isEmpty() ? "none" : String.join(",", pendingCosmetics);
        PlayerCosmeticManager.setCosmeticFromServer(client.player.getUUID(), joined);
    }

    private FlowLayout makeCosmeticCard(CosmeticOption option, boolean selected) {
        // The one-element array gives the listeners below a mutable selected flag, since lambdas
        // can only capture effectively final locals.
        final boolean[] selectedState = new boolean[]{selected};
        FlowLayout card = UIContainers.verticalFlow(Sizing.fixed(CARD_WIDTH), Sizing.fixed(CARD_HEIGHT));
        card.padding(Insets.of(0));

        Surface unselectedSurface = MainUI.FLAT.and(Surface.outline(0x50888888));
        Surface selectedSurface = Surface.flat(0x6064DE4B).and(Surface.outline(0x8064DE4B));
        card.surface(selected ? selectedSurface : unselectedSurface);

        // Mini model swatch
        if (Minecraft.getInstance().player != null) {
            // The swatch is given this option's id and is positioned absolutely at the card's
            // top-left, so it takes no part in the flow layout.
            EntityPreviewComponent preview = new EntityPreviewComponent(Minecraft.getInstance().player, 30, 0.0625f, true, option.id());
            preview.positioning(Positioning.absolute(0, 0));
            preview.sizing(Sizing.fixed(CARD_WIDTH), Sizing.fixed(CARD_HEIGHT - 12));
            card.child(preview);
        }

        // Name label at bottom
        ScalableLabel nameLabel = new ScalableLabel(Component.literal(option.label()).withStyle(s -> s.withFont(new FontDescription.Resource(MainUI.MC_FIVE))));
        nameLabel.color(Color.ofRgb(0xFFFFFF));
        nameLabel.horizontalTextAlignment(HorizontalAlignment.LEFT);
        nameLabel.scale().set(new ScaleValue(NAME_SCALE));
        // An absolute y of 84 - 12 = 72 places the label just under the 72-pixel swatch, in the
        // strip kept free at the bottom of the card.
        nameLabel.positioning(Positioning.absolute(-4, CARD_HEIGHT - 12));
        card.child(nameLabel);

        // Hover styling applies only to unselected cards, so it never replaces the green selected
        // surface; leaving restores the unselected surface for the same reason.
        card.mouseEnter().subscribe(() -> {
            if (!selectedState[0]) card.surface(MainUI.GLASS_PANEL.and(Surface.outline(0x8064DE4B)));
        });
        card.mouseLeave().subscribe(() -> {
            if (!selectedState[0]) card.surface(unselectedSurface);
        });

        // The flag is flipped first, because the surface choice, the set update and every later
        // step read the new value.
        card.mouseDown().subscribe((click, doubled) -> {
            UISounds.playClick();
            selectedState[0] = !selectedState[0];
            card.surface(selectedState[0] ? selectedSurface : unselectedSurface);

            if (selectedState[0]) {
                pendingCosmetics.add(option.id());
            } else {
                pendingCosmetics.remove(option.id());
            }

            // After the set changes, the new selection is applied to the local player, written to
            // the config so the next build starts from it, and sent through CosmeticHelper as the
            // comma-joined string or "none". Returning true consumes the click.
            applyPendingCosmeticsLocally();
            Config.get().selectedCosmetics = new ArrayList<>(pendingCosmetics);
            Config.get().save();

            String joined = pendingCosmetics.isEmpty() ? "none" : String.join(",", pendingCosmetics);
            CosmeticHelper.setCosmetic(joined);

            return true;
        });

        return card;
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
