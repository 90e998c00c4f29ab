/*
 * Lets 7300 ticks (365 s) of play pass before the Quests tab is first opened. It then checks that
 * the first quest shows lit and counted as 1/4, that the bar measures progress toward the last
 * quest, and that the unlock raised no toast.
 */
package de.belretia.UI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belretia.TestClients;

import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;

class QuestRulesTest {
    @Test
    void questUnlockedBeforeOpeningIsLitAndCountedButNotToastedAndTheBarCountsTowardTheLastQuest() throws Exception {
        StandInClient client = TestClients.start(Map.of());
        String out = TestClients.run(client, "join localhost:1", "tick 7300", "press RIGHT_SHIFT", "tick", "click Quests",
                "tick 40", "screen");
        // 365 s of the last quest's 10800 s is 3%: 8 of the bar's 267 px.
        for (String shown : new String[]{"\"3%\"", "\"quests  1/4\"", "FlowLayout 8x6 @128,93 surface=#FF64DE4B",
                "surface=#1AFFFFFF+outline(#3064DE4B)\n                FlowLayout 12x12 @134,127 surface=#FF64DE4B"}) {
            // Each expected piece is asserted on its own, so a failure names the missing one.
            assertTrue(out.contains(shown), shown + " in\n" + out);
        }
        assertEquals("no toasts", client.run("toasts"));
    }
}
