package de.belretia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;

class StartTest {
    /** J1: the entrypoints create citrus.json and hook the HUD, the tick, the keys and the emote layer. */
    @Test
    void startCreatesTheConfigAndHooksHudTickKeysAndEmotes() throws Exception {
        StandInClient client = TestClients.start(Map.of());
        String json = TestClients.savedConfig();
        assertTrue(json.contains("\"lastModule\": \"FPS\""), json);

        String hud = TestClients.run(client, "join 127.0.0.1:1", "player 3 70 4", "tick 2", "hud");
        assertTrue(hud.contains(" FPS\"") && hud.contains("\"X: 3") && hud.contains("\"W\"")
                && hud.contains("\"Voice: Off\""), hud);
        // Issue 7: the wave key B plays the wave on the player's emote layer.
        assertTrue(TestClients.run(client, "press B", "tick", "state").contains("animation citrus:wave"));
        assertTrue(TestClients.run(client, "press RIGHT_SHIFT", "tick", "screen").contains("MainUI"));
    }
}
