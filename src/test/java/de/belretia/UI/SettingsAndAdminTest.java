/*
 * Checks the Settings tab and the admin button on one shared client. openMenu closes any open
 * screen with Escape and reopens the menu, so each test starts on the General tab whatever the
 * other left open. Slider and toggle changes must show at once on the 320x190 panel's surface and
 * be written to citrus.json.
 */
package de.belretia.UI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belretia.TestClients;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.client.StandInClient;

class SettingsAndAdminTest {
    private static StandInClient client;

    @BeforeAll
    static void start() throws Exception {
        client = TestClients.start(Map.of());
    }

    private static String openMenu() {
        return TestClients.run(client, "press ESCAPE", "tick", "press RIGHT_SHIFT", "tick 10");
    }

    @Test
    void settingsTabSetsBlurDarkModeAndUiSounds() throws Exception {
        openMenu();
        String out = TestClients.run(client, "click Settings", "slide \"Panel Blur\" 0", "tick", "screen");
        // A blur of 0 removes blur from the panel surface, leaving only its colour and outline.
        assertTrue(out.contains("\"0px\"") && out.contains("FlowLayout 320x190 @80,40 surface=#40FFFFFF+outline"), out);
        assertTrue(TestClients.savedConfig().contains("\"panelBlur\": 0.0"));

        out = TestClients.run(client, "slide \"Panel Blur\" 12", "click \"Dark Mode\"", "tick 10", "screen");
        // The menu reopened on its General tab, dark and blurred.
        assertTrue(out.contains("\"ALL\"") && out.contains("@80,40 surface=blur(12.0)+#801C1C1C+outline"), out);
        assertTrue(TestClients.savedConfig().contains("\"darkMode\": true"));

        // UI Sounds is turned off here, so the clicks that follow must leave the sound log
        // unchanged.
        TestClients.run(client, "click Settings", "click \"UI Sounds\"");
        String sounds = client.run("sounds");
        openMenu();
        TestClients.run(client, "click Quests", "click A");
        // The log is compared as a whole, so any sound played after the toggle fails the check.
        assertEquals(sounds, client.run("sounds"));
        assertTrue(TestClients.savedConfig().contains("\"uiSounds\": false"));
    }

    @Test
    void adminButtonShowsItsPlaceholder() {
        openMenu();
        String out = TestClients.run(client, "click A", "tick", "screen");
        assertTrue(out.contains("LabelComponent \"Admin\"") && out.contains("\"Admin tools will appear here.\""), out);
    }
}
