package de.belretia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;

class StartTest {
    @Test
    void startLoadsTheModAndOpensTheMenu() throws Exception {
        StandInClient client = TestClients.start(Map.of());
        String out = TestClients.run(client, "press RIGHT_SHIFT", "tick 10", "screen");
        assertTrue(out.contains("MainUI"), out);
    }
}
