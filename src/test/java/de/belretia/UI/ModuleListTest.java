package de.belretia.UI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belretia.TestClients;

import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;

class ModuleListTest {
    /** Categories and search filter the rows; a row click toggles (saved, toast); its settings button opens the page. */
    @Test
    void filterToggleAndOpenSettings() throws Exception {
        StandInClient client = TestClients.start(Map.of());
        String combat = TestClients.run(client, "press RIGHT_SHIFT", "tick", "click Combat", "screen");
        assertTrue(combat.contains("\"Hitbox\"") && !combat.contains("\"Effects\""), combat);
        // The search ignores case and keeps to the chosen category.
        String search = TestClients.run(client, "click ALL", "type KEY", "screen");
        assertTrue(search.contains("\"Keystrokes\"") && !search.contains("\"Effects\""), search);
        assertFalse(TestClients.run(client, "click World", "screen").contains("\"Keystrokes\""));

        TestClients.run(client, "click ALL", "click Keystrokes", "tick");
        assertTrue(TestClients.savedConfig().contains("\"keyEnabled\": false"));
        assertTrue(TestClients.run(client, "toasts").contains("\"Module Disabled\" \"KeyStrokes is now inactive\""));
        // A second click while the toast shows rewrites that toast rather than adding one.
        String toasts = TestClients.run(client, "click Keystrokes", "tick", "toasts");
        assertEquals(1, toasts.lines().filter(l -> l.startsWith("CitrusToast")).count(), toasts);
        assertTrue(toasts.contains("\"Module Enabled\" \"Keystrokes is now active\""), toasts);

        String page = TestClients.run(client, "click settings", "screen");
        assertTrue(page.contains("\"Size\"") && TestClients.savedConfig().contains("\"lastModule\": \"Key\""), page);
    }
}
