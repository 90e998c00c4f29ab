/*
 * Builds the settings list as a column of rows, each with a label on the left and a control on the
 * right. Every control's callback writes the new value into the shared Config.get() object and
 * saves it right away. Blur and dark mode also rebuild the MainUI surfaces. Dark mode additionally
 * reopens the menu, because panels that are already built keep their old surfaces.
 */
package de.belretia.UI;

import de.belretia.Config;
import de.belretia.UIHelper.SettingsControls;

import io.wispforest.owo.ui.component.UIComponents;
import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.container.UIContainers;
import io.wispforest.owo.ui.core.Color;
import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.VerticalAlignment;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;

public class SettingsPanel {

    public static void build(FlowLayout content, int contentWidth) {

        // Rows span the content width minus 8px of padding
        FlowLayout rows = UIContainers.verticalFlow(Sizing.fixed(contentWidth - 8), Sizing.content());
        rows.gap(8);
        rows.verticalAlignment(VerticalAlignment.TOP);
        rows.horizontalAlignment(HorizontalAlignment.LEFT);

        // The slider runs from 0 to 15 and its readout truncates the value, so 7.6 shows as "7px".
        // The value is stored as a float, and the surfaces are rebuilt so the new blur is used.
        rows.child(makeSettingRow(contentWidth, "Panel Blur",
                SettingsControls.makeSlider(MainUI.FLAT, 80,
                        0, 15, Config.get().panelBlur,
                        v -> (int) v + "px",
                        newVal -> {
                            Config.get().panelBlur = (float) newVal;
                            Config.get().save();
                            MainUI.rebuildSurfaces();
                        })));

        rows.child(makeSettingRow(contentWidth, "Dark Mode",
                SettingsControls.makeCheckbox(MainUI.FLAT, MainUI.GLASS_PANEL, Config.get().darkMode,
                        newVal -> {
                            Config.get().darkMode = newVal;
                            Config.get().save();
                            // Surfaces are rebuilt before the new MainUI is constructed, so the
                            // reopened screen is built with the colours that match the saved flag.
                            MainUI.rebuildSurfaces();
                            // Reopen the menu so it is rebuilt with the new surfaces
                            Minecraft.getInstance().setScreen(new MainUI());
                        })));

        rows.child(makeSettingRow(contentWidth, "UI Sounds",
                SettingsControls.makeCheckbox(MainUI.FLAT, MainUI.GLASS_PANEL, Config.get().uiSounds,
                        newVal -> {
                            // Only the flag is saved here; unlike the two settings above, no
                            // surfaces are rebuilt and no screen is reopened.
                            Config.get().uiSounds = newVal;
                            Config.get().save();
                        })));

        content.child(rows);
    }


    /**
     * Width is contentWidth - 8, matching the rows column. The spacer takes the free space,
     * pushing the control against the right edge whatever the label's length.
     */
    private static FlowLayout makeSettingRow(int contentWidth, String label, FlowLayout control) {
        FlowLayout row = UIContainers.horizontalFlow(Sizing.fixed(contentWidth - 8), Sizing.fixed(16));
        row.verticalAlignment(VerticalAlignment.CENTER);
        row.horizontalAlignment(HorizontalAlignment.LEFT);
        row.gap(4);
        row.child(UIComponents.label(
                Component.literal(label).withStyle(s -> s.withFont(new FontDescription.Resource(MainUI.MC_FIVE)))
        ).color(Color.ofRgb(MainUI.text())));
        row.child(UIComponents.spacer());
        row.child(control);
        return row;
    }
}
