/*
 * Follows the Quests tab as playtime grows. The labels start at zero and refresh on the first tick
 * after opening, then every 20 ticks. Once 300 s are played, the first quest unlocks with a toast.
 */
package de.belretia.UI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belretia.TestClients;
import de.belretia.client.PlaytimeTracker;

import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;

class QuestsTabTest {
    @Test
    void questsTabFollowsPlaytimeEveryTwentyTicksAndToastsAnUnlock() throws Exception {
        StandInClient client = TestClients.start(Map.of());
        String out = TestClients.run(client, "join localhost:1", "press RIGHT_SHIFT", "tick", "click Quests", "screen");
        for (String shown : new String[]{"\"0s\"", "\"0%\"", "\"quests  0/4\"", "\"first steps\"", "\"veteran\""}) {
            assertTrue(out.contains(shown), shown + " in\n" + out);
        }
        // Refreshed on the first tick after opening, then every 20: the second played is not shown yet.
        out = TestClients.run(client, "tick 20", "screen");
        // Twenty ticks make one second of playtime, yet the label still holds the value from its
        // earlier refresh.
        assertEquals(1, PlaytimeTracker.getCurrentPlaytimeSeconds());
        assertTrue(out.contains("\"0s\""), out);
        assertTrue(TestClients.run(client, "tick", "screen").contains("\"1s\""));

        // 22 ticks have passed, and 5970 more make 5992, just under 300 s, so no toast yet; the
        // next 30 reach 301 s, shown as 5m 1s and 2% of 10800 s.
        client.run("tick 5970");
        assertEquals("no toasts", client.run("toasts"));
        out = TestClients.run(client, "tick 30", "toasts", "screen");
        assertTrue(out.contains("Quest Unlocked") && out.contains("\"5m 1s\"") && out.contains("\"2%\""), out);
    }
}
