package de.belretia.UI;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belretia.TestClients;
import de.belretia.client.Verifier;

import java.util.Map;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.backend.StandInBackend;
import standin.client.StandInClient;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainMenuTest {
    private static StandInBackend backend;
    private static StandInClient client;

    /** Right Shift opens the General tab, the tabs switch, sneak opens lastModule; the label follows Verifier. */
    @Test
    @Order(1)
    void rightShiftOpensTheMenuAndSneakOpensTheLastModule() throws Exception {
        // start() returns the port the client's apiUrl is pointed at.
        backend = new StandInBackend(0, null);
        client = TestClients.start(Map.of("citrus.apiUrl", "http://127.0.0.1:" + backend.start()));
        assertTrue(TestClients.tickUntil(client, Verifier::isAuthorized, 5000));
        String menu = TestClients.run(client, "press RIGHT_SHIFT", "tick", "screen");
        assertTrue(menu.contains("\"AUTORISIERT\"") && menu.contains("\"Fullbright\"")
                && menu.contains("surface=blur(5.0)+#40FFFFFF+outline(#FF64DE4B)"), menu);
        assertTrue(TestClients.run(client, "click Quests", "screen").contains("\"quests  0/4\""));
        assertTrue(TestClients.run(client, "click Settings", "screen").contains("\"Panel Blur\""));

        backend.stop();
        // Escape closes the menu before rejoining, so the sneak check below opens it afresh.
        TestClients.run(client, "press ESCAPE", "tick", "join 127.0.0.1:1");
        assertTrue(TestClients.tickUntil(client, () -> !Verifier.isAuthorized(), 5000));
        // Holding Left Shift while pressing Right Shift opens the last module's page, here one
        // with a Padding control, instead of the General tab.
        String sneak = TestClients.run(client, "hold LEFT_SHIFT", "press RIGHT_SHIFT", "tick", "release LEFT_SHIFT", "screen");
        assertTrue(sneak.contains("\"NICHT AUTORISIERT\"") && sneak.contains("\"Padding\""), sneak);
    }

    /** Closing the menu drops the Quests panel, so no quest toast follows. */
    @Test
    @Order(2)
    void aClosedQuestsPanelNoLongerToasts() {
        // 5900 ticks = 295 s, 5 s short of the first quest.
        TestClients.run(client, "press ESCAPE", "tick 5900", "press RIGHT_SHIFT", "tick", "click Quests", "tick",
                "press ESCAPE", "tick 130");
        // The 130 extra ticks carry playtime past the first quest's 300 s, so a Quests panel still
        // attached would have raised a toast by now.
        assertTrue(TestClients.run(client, "toasts").startsWith("no toasts"));
    }
}
