/*
 * Checks the HUD against a citrus.json written before start, with FPS off and biome on. One client
 * holds a player at 10.5, 64, -20.25 in a desert with a 30 s Speed effect. The tests are ordered
 * because the second flips module toggles directly and expects the effect timer to have run on
 * through the first test's ticks.
 */
package de.belretia.UI.modules;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belretia.TestClients;

import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.client.StandInClient;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HudTest {
    private static StandInClient client;

    @BeforeAll
    static void startWithASavedConfig() throws Exception {
        client = TestClients.start(TestClients.withConfig(Map.of(), "{\"fpsEnabled\": false, \"biomeEnabled\": true}"));
        TestClients.run(client, "join 127.0.0.1:1", "player 10.5 64 -20.25", "biome desert", "effect speed 30");
    }

    /**
     * Uses find rather than matches, so the pattern may sit anywhere in the dump.
     */
    private static boolean has(String hud, String regex) {
        return Pattern.compile(regex).matcher(hud).find();
    }

    /** The HUD, on the config citrus.json held at start: coordinates and biome, keys, effects, voice line; no FPS. */
    @Test
    @Order(1)
    void hudShowsTheEnabledModules() {
        String hud = TestClients.run(client, "hold W", "tick 2", "hud", "release W");
        assertFalse(hud.contains(" FPS\""), hud);
        assertTrue(hud.contains("\"X: 10") && hud.contains("\"Biome: desert\"") && hud.contains("\"Voice: Off\""), hud);
        // A held key's box is drawn on the brighter #70FFFFFF background and an idle key on
        // #20FFFFFF.
        assertTrue(has(hud, "#70FFFFFF\\s+ScalableLabel \"W\"") && has(hud, "#20FFFFFF\\s+ScalableLabel \"A\""), hud);
        assertTrue(hud.contains("mob_effect/speed.png") && hud.contains("\"Speed\"") && hud.contains("\"0:29\""), hud);
        // 40 ticks are two seconds, so the Speed timer falls from 0:29 to 0:27.
        assertTrue(TestClients.run(client, "tick 40", "hud").contains("\"0:27\""));
    }

    /** tick() follows the toggles: FPS shows, hidden coordinates come back with their biome line, timers move without names. */
    @Test
    @Order(2)
    void tickShowsAndHidesWhatTheTogglesSay() {
        Module_FPS.setEnabled(true);
        Module_Coords.setEnabled(false);
        String hud = TestClients.run(client, "tick", "hud");
        assertTrue(hud.contains(" FPS\"") && !hud.contains("\"Biome:"), hud);
        Module_Coords.setEnabled(true);
        Module_Effects.setNameEnabled(false);
        hud = TestClients.run(client, "tick 20", "hud");
        // The 21 ticks since the last check move the timer from 0:27 to 0:26 while the effect name
        // stays hidden.
        assertTrue(hud.contains("\"Biome: desert\"") && !hud.contains("\"Speed\"") && hud.contains("\"0:26\""), hud);
    }
}
