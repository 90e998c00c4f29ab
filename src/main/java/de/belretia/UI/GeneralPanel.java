/*
 * Builds a module list panel that can be filtered by a category bar and a search box. build stores
 * the target layout and its size in static fields, adds the category bar, builds every module row
 * once, and wraps a vertical list of them in a scroll container. Clicking a category changes
 * activeCategory and rebuilds the whole panel, so the button highlights are redrawn. Typing in the
 * search box updates searchText and refills only the list, reusing the existing rows. The filter
 * state is static, so it is kept across rebuilds and across later build calls.
 */
package de.belretia.UI;

import de.belretia.UIHelper.ModuleRows;
import de.belretia.UIHelper.UISounds;

import io.wispforest.owo.ui.component.LabelComponent;
import io.wispforest.owo.ui.component.TextBoxComponent;
import io.wispforest.owo.ui.component.UIComponents;
import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.container.UIContainers;
import io.wispforest.owo.ui.core.Color;
import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.Insets;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.Surface;
import io.wispforest.owo.ui.core.VerticalAlignment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;

public class GeneralPanel {

    /**
     * Each module has a single tag here. A module missing from this map appears only under "ALL",
     * because matchesFilter rejects it for every other category.
     */
    private static final Map<String, String[]> MODULE_TAGS = Map.of(
            "FPS", new String[]{"HUD"},
            "Keystrokes", new String[]{"HUD"},
            "Coordinates", new String[]{"HUD"},
            "Fullbright", new String[]{"World"},
            "Hitbox", new String[]{"Combat"},
            "Effects", new String[]{"HUD"}
    );

    private static final String[] CATEGORIES = {"ALL", "HUD", "Combat", "World"};
    private static String activeCategory = "ALL";
    private static String searchText = "";

    /**
     * These values are remembered so that rebuild can call build again with the same arguments.
     */
    private static FlowLayout currentContent;
    private static int contentWidth;
    private static int contentHeight;
    private static Consumer<String> openModule;

    /**
     * These rows are created once in each build and then reused. Filtering only decides which of
     * them are attached to the list.
     */
    private static List<ModuleRows.Entry> allModuleRows;
    private static FlowLayout moduleListContainer;

    public static void build(FlowLayout content, int cw, int ch, Consumer<String> onOpenModule) {
        currentContent = content;
        contentWidth = cw;
        contentHeight = ch;
        openModule = onOpenModule;

        content.child(buildCategoryBar(() -> rebuild()));

        // build creates a new set of rows on every call, including every category click.
        allModuleRows = ModuleRows.buildAll(onOpenModule);

        moduleListContainer = UIContainers.verticalFlow(
                Sizing.fixed(contentWidth - 8),
                Sizing.content()
        );
        moduleListContainer.gap(4);
        moduleListContainer.verticalAlignment(VerticalAlignment.TOP);
        moduleListContainer.horizontalAlignment(HorizontalAlignment.CENTER);

        rebuildModuleList();

        // The scroll height is contentHeight minus 28, which leaves room for the 18-pixel category
        // bar above it.
        content.child(UIContainers.verticalScroll(
                Sizing.fixed(contentWidth - 8),
                Sizing.fixed(contentHeight - 28),
                moduleListContainer
        ));
    }

    /**
     * The content is cleared before build runs again, because build appends to it. Without the
     * clear, the bar and list would be added twice.
     */
    private static void rebuild() {
        currentContent.clearChildren();
        build(currentContent, contentWidth, contentHeight, openModule);
    }

    private static void rebuildModuleList() {
        moduleListContainer.clearChildren();

        // Every refill starts with a 2-pixel spacer, placed before the matching rows.
        FlowLayout topSpacer = UIContainers.verticalFlow(
                Sizing.fill(100),
                Sizing.fixed(2));
        moduleListContainer.child(topSpacer);

        for (ModuleRows.Entry entry : allModuleRows) {
            if (matchesFilter(entry.name())) {
                moduleListContainer.child(entry.row());
            }
        }
    }

    /**
     * For example, with category "HUD" and search "fp", "FPS" passes because its tags contain
     * "HUD" and "fps" contains "fp". "Hitbox" fails on its tag. The search ignores case.
     */
    private static boolean matchesFilter(String moduleName) {
        if (!activeCategory.equals("ALL")) {
            String[] tags = MODULE_TAGS.get(moduleName);
            if (tags == null || !Arrays.asList(tags).contains(activeCategory)) return false;
        }
        return searchText.isEmpty() || moduleName.toLowerCase().contains(searchText.toLowerCase());
    }

    private static FlowLayout buildCategoryBar(Runnable onFilterChanged) {
        FlowLayout bar = UIContainers.horizontalFlow(
                Sizing.fixed(contentWidth - 8),
                Sizing.fixed(18)
        );
        bar.gap(4);
        bar.verticalAlignment(VerticalAlignment.CENTER);
        bar.horizontalAlignment(HorizontalAlignment.LEFT);

        for (String cat : CATEGORIES) {
            boolean isActive = cat.equals(activeCategory);

            FlowLayout catButton = UIContainers.verticalFlow(
                    Sizing.fixed(Math.max(cat.length() * 7 + 8, 30)),
                    Sizing.fixed(16)
            );
            catButton.verticalAlignment(VerticalAlignment.CENTER);
            catButton.horizontalAlignment(HorizontalAlignment.CENTER);
            catButton.padding(Insets.of(2, 0, 2, 0));
            catButton.surface(isActive
                    ? Surface.flat(0x2064DE4B).and(Surface.outline(0x8064DE4B))
                    : Surface.flat(0x20000000).and(Surface.outline(0x20FFFFFF)));
            LabelComponent catLabel = UIComponents.label(Component.literal(cat).withStyle(style -> style.withFont(new FontDescription.Resource(MainUI.MC_FIVE))))
                    .color(Color.ofRgb(isActive ? MainUI.bright() : MainUI.tabText()))
                    .horizontalTextAlignment(HorizontalAlignment.CENTER);
            catButton.child(catLabel);

            // Hover effects apply only to inactive buttons, so the active button keeps its
            // highlight when the mouse leaves it.
            catButton.mouseEnter().subscribe(() -> { if (!cat.equals(activeCategory)) catButton.surface(Surface.flat(0x2064DE4B).and(Surface.outline(0x8064DE4B))); });
            catButton.mouseLeave().subscribe(() -> { if (!cat.equals(activeCategory)) catButton.surface(Surface.flat(0x20000000).and(Surface.outline(0x20FFFFFF))); });
            // Returning true marks the click as handled.
            catButton.mouseDown().subscribe((click, doubled) -> {
                UISounds.playClick();
                activeCategory = cat;
                onFilterChanged.run();
                return true;
            });

            bar.child(catButton);
        }

        // The spacer takes up the free width, pushing the search box to the right edge of the bar.
        bar.child(UIComponents.spacer());

        FlowLayout searchWrapper = UIContainers.horizontalFlow(Sizing.fixed(90), Sizing.fixed(16));
        searchWrapper.verticalAlignment(VerticalAlignment.CENTER);
        searchWrapper.horizontalAlignment(HorizontalAlignment.RIGHT);
        searchWrapper.padding(Insets.of(0, 4, 0, 4));
        searchWrapper.surface(MainUI.FLAT.and(Surface.outline(0x20FFFFFF)));

        TextBoxComponent searchBox = UIComponents.textBox(Sizing.fixed(82));
        // The previous search text is restored, because each category rebuild creates a new text
        // box.
        searchBox.setValue(searchText);
        searchBox.setTextColor(MainUI.text());
        searchBox.setHint(Component.literal("Search...").withStyle(style -> style.withColor(MainUI.tabText())));
        searchBox.setFilter(s -> true);
        searchBox.setBordered(false);
        // Only the list is refilled here, so the bar and this text box are not recreated while the
        // user types.
        searchBox.onChanged().subscribe(newText -> {
            searchText = newText;
            rebuildModuleList();
        });

        searchWrapper.child(searchBox);
        bar.child(searchWrapper);

        return bar;
    }

}
