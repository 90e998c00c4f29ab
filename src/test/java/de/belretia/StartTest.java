package de.belretia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;

class StartTest {
    /** The entrypoints create citrus.json and hook the HUD, the tick, the keys and the emote layer. */
    @Test
    void startCreatesTheConfigAndHooksHudTickKeysAndEmotes() throws Exception {
        StandInClient client = TestClients.start(Map.of());
        String json = TestClients.savedConfig();
        assertTrue(json.contains("\"lastModule\": \"FPS\""), json);

        String hud = TestClients.run(client, "join 127.0.0.1:1", "player 3 70 4", "tick 2", "hud");
        assertTrue(hud.contains(" FPS\"") && hud.contains("\"X: 3") && hud.contains("\"W\"")
                && hud.contains("\"Voice: Off\""), hud);
        // The wave key B plays the wave on the player's emote layer.
        assertTrue(TestClients.run(client, "press B", "tick", "state").contains("animation citrus:wave"));
        assertTrue(TestClients.run(client, "press RIGHT_SHIFT", "tick", "screen").contains("MainUI"));
    }

    /** A citrus.json cut short mid-write starts the mod on the defaults and is rewritten with them. */
    @Test
    void aMalformedConfigStartsOnTheDefaultsAndIsRewritten() throws Exception {
        Map<String, String> properties = TestClients.withConfig(Map.of(), "{\"fpsX\": 50, \"lastMod");
        try (TestClients.Proc client = new TestClients.Proc("Alice", TestClients.ALICE, properties)) {
            String hud = client.run("join 127.0.0.1:1") + client.run("tick 2") + client.run("hud");
            assertTrue(hud.contains(" FPS\""), hud);
        }
        String json = Files.readString(Path.of(properties.get("standin.configDir"), "citrus.json"));
        assertTrue(json.contains("\"fpsX\": 1,") && json.contains("\"lastModule\": \"FPS\""), json);
    }
}
