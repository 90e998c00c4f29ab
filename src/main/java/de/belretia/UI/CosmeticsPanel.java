/*
 * Lets the player pick cosmetics from a fixed list, keep the picks in a static working set,
 * preview each change on the local player, and persist the picks on Save. build fills the given
 * container and remembers it and its size, so that rebuild can clear and redraw it after every
 * toggle or reset. Because the state is static it outlives the panel, so the saved config is
 * copied into the working set only on the first build. Save writes the set to Config and passes
 * it, comma-joined or as "none" when empty, to CosmeticHelper.setCosmetic.
 */
package de.belretia.UI;

import de.belretia.Config;
import de.belretia.UIHelper.UISounds;
import de.belretia.client.CosmeticHelper;
import de.belretia.cosmetic.PlayerCosmeticManager;

import io.wispforest.owo.ui.component.LabelComponent;
import io.wispforest.owo.ui.component.UIComponents;
import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.container.UIContainers;
import io.wispforest.owo.ui.core.Color;
import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.Insets;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.Surface;
import io.wispforest.owo.ui.core.VerticalAlignment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;

public class CosmeticsPanel {

    // ── Data ─────────────────────────────────────────────────────────────────

    private record CosmeticOption(String id, String label, String description) {}

    /**
     * Cosmetics offered in the selection list.
     */
    private static final List<CosmeticOption> OPTIONS = List.of(
        new CosmeticOption("citrus:backpack", "Backpack", "A backpack on your back"),
        new CosmeticOption("citrus:angel_halo", "Angel Halo", "A halo above your head")
    );

    // ── State ────────────────────────────────────────────────────────────────

    /** Working copy of selected cosmetic IDs (unsaved). */
    private static Set<String> pendingCosmetics = new LinkedHashSet<>();

    /** Whether the saved selection has already been loaded into the working copy. */
    private static boolean savedLoaded;

    /**
     * Set on every build so that rebuild can redraw into the same container at the same size
     * without the caller's help.
     */
    private static FlowLayout currentContent;
    private static int contentWidth;
    private static int contentHeight;

    // ── Public API ───────────────────────────────────────────────────────────

    public static void build(FlowLayout content, int cw, int ch) {
        currentContent = content;
        contentWidth = cw;
        contentHeight = ch;

        // Load saved cosmetics when panel first opens
        if (!savedLoaded) {
            // The flag is set before the check, so loading is tried once per process even if the
            // config is empty. After that, an emptied working set (for example after Reset) stays
            // empty instead of reloading the saved list.
            savedLoaded = true;
            // Replaces the working set only when it is empty and the saved list is not. The
            // LinkedHashSet keeps the saved order and drops duplicate ids.
            if (pendingCosmetics.isEmpty() && !Config.get().getSelectedCosmetics().isEmpty()) {
                pendingCosmetics = new LinkedHashSet<>(Config.get().getSelectedCosmetics());
            }
        }

        // Header
        FlowLayout header = UIContainers.horizontalFlow(Sizing.fixed(contentWidth - 8), Sizing.fixed(16));
        header.verticalAlignment(VerticalAlignment.CENTER);
        header.horizontalAlignment(HorizontalAlignment.LEFT);
        header.child(UIComponents.label(Component.literal("Select Cosmetics")
            .withStyle(s -> s.withFont(new FontDescription.Resource(MainUI.MC_FIVE))))
            .color(Color.ofRgb(MainUI.bright())));
        content.child(header);

        // Cosmetic list
        FlowLayout cosmeticList = UIContainers.verticalFlow(
            Sizing.fixed(contentWidth - 8), Sizing.content());
        cosmeticList.gap(2);
        cosmeticList.verticalAlignment(VerticalAlignment.TOP);
        cosmeticList.horizontalAlignment(HorizontalAlignment.LEFT);

        // Each row's checked state is read from the working set. Ids in the set that match no
        // option are kept and saved but get no row.
        for (CosmeticOption option : OPTIONS) {
            boolean isSelected = pendingCosmetics.contains(option.id());
            cosmeticList.child(makeCosmeticCheckbox(option, isSelected));
        }

        // Spacer
        FlowLayout spacer = UIContainers.verticalFlow(Sizing.fixed(contentWidth - 8), Sizing.fixed(4));
        cosmeticList.child(spacer);

        // Buttons row
        FlowLayout buttonRow = UIContainers.horizontalFlow(Sizing.fixed(contentWidth - 8), Sizing.fixed(16));
        buttonRow.verticalAlignment(VerticalAlignment.CENTER);
        buttonRow.horizontalAlignment(HorizontalAlignment.RIGHT);
        buttonRow.gap(4);

        // Reset button
        FlowLayout resetBtn = UIContainers.verticalFlow(Sizing.fixed(50), Sizing.fixed(14));
        resetBtn.verticalAlignment(VerticalAlignment.CENTER);
        resetBtn.horizontalAlignment(HorizontalAlignment.CENTER);
        resetBtn.surface(Surface.flat(0x40FFFFFF).and(Surface.outline(0x80FFFFFF)));
        resetBtn.child(UIComponents.label(Component.literal("Reset"))
            .color(Color.ofRgb(MainUI.text())));
        // Hovering brightens the fill and makes the outline opaque. Leaving restores exactly the
        // initial surface.
        resetBtn.mouseEnter().subscribe(() -> resetBtn.surface(Surface.flat(0x60FFFFFF).and(Surface.outline(0xFFFFFFFF))));
        resetBtn.mouseLeave().subscribe(() -> resetBtn.surface(Surface.flat(0x40FFFFFF).and(Surface.outline(0x80FFFFFF))));
        resetBtn.mouseDown().subscribe((click, doubled) -> {
            UISounds.playClick();
            // Reset clears only the working set and the local preview. The config stays unchanged
            // until Save is pressed.
            pendingCosmetics.clear();
            applyPendingCosmeticsLocally();
            // A redraw is needed because every row fixes its checked look when it is created.
            rebuild();
            return true;
        });
        buttonRow.child(resetBtn);

        // Save button
        FlowLayout saveBtn = UIContainers.verticalFlow(Sizing.fixed(50), Sizing.fixed(14));
        saveBtn.verticalAlignment(VerticalAlignment.CENTER);
        saveBtn.horizontalAlignment(HorizontalAlignment.CENTER);
        saveBtn.surface(Surface.flat(0x6064DE4B).and(Surface.outline(0x0064DE4B)));
        saveBtn.child(UIComponents.label(Component.literal("Save"))
            .color(Color.ofRgb(MainUI.bright())));
        saveBtn.mouseEnter().subscribe(() -> saveBtn.surface(Surface.flat(0x8064DE4B).and(Surface.outline(0xFFFFFFFF))));
        saveBtn.mouseLeave().subscribe(() -> saveBtn.surface(Surface.flat(0x6064DE4B).and(Surface.outline(0x0064DE4B))));
        saveBtn.mouseDown().subscribe((click, doubled) -> {
            UISounds.playClick();
            // The config gets a fresh ArrayList in the working set's insertion order, so later
            // toggles do not touch the saved list until the next Save.
            Config.get().selectedCosmetics = new ArrayList<>(pendingCosmetics);
            Config.get().save();
            // For example, {"citrus:backpack", "citrus:angel_halo"} becomes
            // "citrus:backpack,citrus:angel_halo", and an empty set becomes "none".
            String joined = pendingCosmetics.isEmpty() ? "none" : String.join(",", pendingCosmetics);
            CosmeticHelper.setCosmetic(joined);
            return true;
        });
        buttonRow.child(saveBtn);

        cosmeticList.child(buttonRow);

        // Wrap in scroll container
        content.child(UIContainers.verticalScroll(
            Sizing.fixed(contentWidth - 8), Sizing.fixed(contentHeight - 8 - 16), cosmeticList));
    }

    // ── Private helpers ──────────────────────────────────────────────────────

    /** Rebuild the panel to reflect updated state (called after the selection changes). */
    private static void rebuild() {
        // The old header and scroll container must be removed first, because build only appends
        // children. Without this, each toggle would stack a second copy of the panel.
        currentContent.clearChildren();
        build(currentContent, contentWidth, contentHeight);
    }

    /** Applies the pending cosmetic list to the local player's renderer immediately. */
    private static void applyPendingCosmeticsLocally() {
        var client = Minecraft.getInstance();
        // With no local player, the preview is skipped. The working set has already changed, so
        // the choice still shows in the list and can be saved.
        if (client.player == null) return;
        String joined = pendingCosmetics.isEmpty() ? "none" : String.join(",", pendingCosmetics);
        // Uses the same "none"/comma format as Save and keys the preview by the local player's
        // UUID.
        PlayerCosmeticManager.setCosmeticFromServer(client.player.getUUID(), joined);
    }

    private static FlowLayout makeCosmeticCheckbox(CosmeticOption option, boolean selected) {
        FlowLayout row = UIContainers.horizontalFlow(Sizing.fixed(contentWidth - 8), Sizing.fixed(20));
        row.verticalAlignment(VerticalAlignment.CENTER);
        row.horizontalAlignment(HorizontalAlignment.LEFT);
        row.padding(Insets.of(2, 4, 2, 4));
        row.gap(6);

        // Selected rows get a translucent green fill and unselected rows a faint white one. The
        // checkbox and name colours below follow the same flag.
        int bgColor = selected ? 0x6064DE4B : 0x30FFFFFF;
        int outlineColor = 0x64DE4B;

        Surface normalSurface = Surface.flat(bgColor).and(Surface.outline(outlineColor));
        Surface hoveredSurface = Surface.flat(0x50FFFFFF).and(Surface.outline(0xFFFFFFFF));

        row.surface(normalSurface);

        // Checkbox icon
        LabelComponent checkbox = UIComponents.label(Component.literal(selected ? "☑" : "☐"))
            .color(Color.ofRgb(selected ? outlineColor : MainUI.text()));
        row.child(checkbox);

        // Label
        LabelComponent nameLabel = UIComponents.label(Component.literal(option.label())
            .withStyle(s -> s.withFont(new FontDescription.Resource(MainUI.MC_FIVE))))
            .color(Color.ofRgb(selected ? MainUI.bright() : MainUI.text()));
        row.child(nameLabel);

        row.child(UIComponents.spacer());

        // Description
        LabelComponent descLabel = UIComponents.label(Component.literal(option.description()))
            .color(Color.ofRgb(MainUI.tabText()));
        row.child(descLabel);

        // The hover highlight applies only to unselected rows, so selected rows keep their green
        // fill. Since `selected` is fixed per row, this relies on rebuild creating new rows after
        // each click.
        row.mouseEnter().subscribe(() -> {
            if (!selected) {
                row.surface(hoveredSurface);
            }
        });

        row.mouseLeave().subscribe(() -> {
            if (!selected) {
                row.surface(normalSurface);
            }
        });

        row.mouseDown().subscribe((click, doubled) -> {
            UISounds.playClick();
            // Toggles membership. A newly added id goes to the end of the set, which decides its
            // position in the joined string sent on Save.
            if (pendingCosmetics.contains(option.id())) {
                pendingCosmetics.remove(option.id());
            } else {
                pendingCosmetics.add(option.id());
            }
            // The preview is applied before the redraw, so the player's appearance and the
            // checkbox state change in the same click.
            applyPendingCosmeticsLocally();
            rebuild();
            return true;
        });

        return row;
    }
}
