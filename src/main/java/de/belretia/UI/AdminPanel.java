/*
 * Builds a placeholder admin section inside a container supplied by the caller: a vertical column
 * holding a styled "Admin" header bar and one status label. The title font, colours and glass
 * surface come from MainUI, and every width is derived from the content width passed in.
 */
package de.belretia.UI;

import io.wispforest.owo.ui.component.LabelComponent;
import io.wispforest.owo.ui.component.UIComponents;
import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.container.UIContainers;
import io.wispforest.owo.ui.core.Color;
import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.Insets;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.VerticalAlignment;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;

public class AdminPanel {

    public static void build(FlowLayout content, int contentWidth) {
        // Subtracting 8 leaves a margin inside the container. For example, a contentWidth of 200
        // gives a 192-wide column and header.
        FlowLayout rows = UIContainers.verticalFlow(Sizing.fixed(contentWidth - 8), Sizing.content());
        rows.gap(6);
        rows.verticalAlignment(VerticalAlignment.TOP);
        rows.horizontalAlignment(HorizontalAlignment.LEFT);

        FlowLayout header = UIContainers.horizontalFlow(Sizing.fixed(contentWidth - 8), Sizing.fixed(20));
        header.verticalAlignment(VerticalAlignment.CENTER);
        header.horizontalAlignment(HorizontalAlignment.LEFT);
        header.padding(Insets.of(4));
        header.surface(MainUI.GLASS_PANEL);
        header.child(UIComponents.label(Component.literal("Admin")
            .withStyle(s -> s.withFont(new FontDescription.Resource(MainUI.MC_FIVE))))
            .color(Color.ofRgb(MainUI.bright())))
        ;
        rows.child(header);

        // The label is capped at contentWidth - 16 (184 for 200) so that it stays within the
        // column.
        LabelComponent status = UIComponents.label(Component.literal("Admin tools will appear here."))
            .color(Color.ofRgb(MainUI.text()))
            .maxWidth(contentWidth - 16);
        rows.child(status);

        content.child(rows);
    }
}
