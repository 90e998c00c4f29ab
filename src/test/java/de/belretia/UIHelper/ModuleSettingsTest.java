package de.belretia.UIHelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belretia.TestClients;
import de.belretia.UI.modules.Module_Coords;
import de.belretia.UI.modules.Module_FPS;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.client.StandInClient;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ModuleSettingsTest {
    private static StandInClient client;

    /** Each page's controls change the module and citrus.json; "<" returns to the list. */
    @Test
    @Order(1)
    void settingsPagesChangeTheModulesAndTheConfig() throws Exception {
        client = TestClients.start(Map.of());
        // FPS: next corner, padding, and the top right (pure red) cell of the colour picker at 50% alpha.
        String picker = TestClients.run(client, "press RIGHT_SHIFT", "tick 6", "click settings#5", "click L-TOP", "slide Padding 9",
                "click colorpicker", "mouse 1436 444", "button down", "button up", "slide 12% 50", "screen");
        assertTrue(picker.contains("\"50%\""), picker);
        assertTrue(TestClients.run(client, "click <", "screen").contains("\"Fullbright\""));
        TestClients.run(client, "click settings#4", "slide Size 20", "click <",
                "click settings#3", "click \"Show Biome\"", "click <", "click settings#1", "click \"Show Timer\"", "click <");
        // The Hitbox page is rebuilt with a Color row once the custom colour is on.
        assertTrue(TestClients.run(client, "click settings#2", "click \"Custom Color\"", "screen").contains("\"Color\""));
        String json = TestClients.savedConfig();
        for (String set : List.of("\"fpsX\": 99", "\"fpsY\": 1,", "\"fpsP\": 9", "\"fpsBgColor\": -2130771968",
                "\"keySize\": 20", "\"biomeEnabled\": true", "\"effectsTimerEnabled\": false", "\"hitboxEnabled\": true")) {
            assertTrue(json.contains(set), set + " in " + json);
        }
    }

    /** The Coordinates page starts on its own corner and the FPS padding slider on fpsP. */
    @Test
    @Order(2)
    void pagesOpenOnTheSavedCornerAndPadding() {
        Module_FPS.setPosition(99, 99);
        Module_Coords.setPosition(1, 99);
        Module_FPS.setFpsPadding(7);
        String coords = TestClients.run(client, "press ESCAPE", "tick", "press RIGHT_SHIFT", "tick", "click settings#3", "screen");
        assertTrue(coords.contains("\"L-BOTTOM\""), coords);
        String fps = TestClients.run(client, "click <", "click settings#5", "screen");
        assertTrue(fps.contains("\"7px\"") && fps.contains("value=7.0"), fps);
    }

    @Test
    void positionIndexMapsTheFourCornersAndCountsFiftyAsLeftTop() {
        assertEquals(List.of(0, 1, 2, 3, 0), List.of(ModuleSettings.positionIndex(1, 1), ModuleSettings.positionIndex(99, 1),
                ModuleSettings.positionIndex(99, 99), ModuleSettings.positionIndex(1, 99), ModuleSettings.positionIndex(50, 50)));
    }
}
