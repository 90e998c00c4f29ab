/*
 * Checks the cosmetics panel on the in-process client. It builds the panel into a fixed 275x161
 * flow layout, reads the component tree through UiDriver and clicks by label. It then compares
 * what Alice wears, read from PlayerCosmeticManager, with the saved selectedCosmetics in Config. A
 * click changes only what is worn, Save copies that into the config, and Reset clears what is worn
 * while leaving the saved list at its two entries.
 */
package de.belretia.UI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belretia.Config;
import de.belretia.TestClients;
import de.belretia.cosmetic.CosmeticData;
import de.belretia.cosmetic.PlayerCosmeticManager;

import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.container.UIContainers;
import io.wispforest.owo.ui.core.Sizing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import standin.ui.UiDriver;

class CosmeticsPanelTest {
    /**
     * Alice's cosmetic ids as a list string, such as "[citrus:backpack, citrus:angel_halo]", or
     * empty when she wears nothing.
     */
    private static Optional<String> worn() {
        return PlayerCosmeticManager.getCosmetic(UUID.fromString(TestClients.ALICE)).map(CosmeticData::ids).map(Object::toString);
    }

    @Test
    void panelStartsFromTheSavedPicksPreviewsClicksAndSavesOnlyOnSave() throws Exception {
        TestClients.start(Map.of()).run("join localhost:1");
        // Set before build so the panel starts from this pick, with Backpack ticked and Angel Halo
        // not.
        Config.get().selectedCosmetics = new ArrayList<>(List.of("citrus:backpack"));
        FlowLayout content = UIContainers.verticalFlow(Sizing.fixed(275), Sizing.fixed(161));
        CosmeticsPanel.build(content, 275, 161);
        String tree = UiDriver.dump(content);
        assertTrue(tree.matches("(?s).*\"☑\".*\"Backpack\".*\"☐\".*\"Angel Halo\".*"), tree);

        UiDriver.click(content, "Angel Halo");
        assertEquals(Optional.of("[citrus:backpack, citrus:angel_halo]"), worn());
        assertEquals(List.of("citrus:backpack"), Config.get().selectedCosmetics);

        UiDriver.click(content, "Save");
        assertEquals(List.of("citrus:backpack", "citrus:angel_halo"), Config.get().selectedCosmetics);
        UiDriver.click(content, "Reset");
        assertEquals(Optional.empty(), worn());
        assertTrue(UiDriver.dump(content).matches("(?s)(?!.*☑).*\"☐\".*\"☐\".*"));
        assertEquals(2, Config.get().selectedCosmetics.size());
    }
}
