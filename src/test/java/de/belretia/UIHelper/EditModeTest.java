package de.belretia.UIHelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belretia.Config;
import de.belretia.TestClients;

import java.util.Map;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.glfw.GLFW;

import standin.client.StandInClient;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EditModeTest {
    private static StandInClient client;

    /** The edit button closes the menu, the hint shows, a drag moves the coordinates and is saved, Esc returns. */
    @Test
    @Order(1)
    void dragACoordinatesHudAndLeaveWithEscape() throws Exception {
        client = TestClients.start(Map.of());
        String edit = TestClients.run(client, "join 127.0.0.1:1", "press RIGHT_SHIFT", "tick 6", "click edit", "tick", "screen", "hud");
        assertTrue(edit.contains("no screen") && edit.contains("\"Press Shift to exit\""), edit);
        // Window 1920x1080 is GUI 480x270; the coordinates (hit box 120x50) start at 1% 1%, i.e. GUI 3,2.
        // +180 GUI px over the free 360 is +50%; +100 over 220 is +45%.
        TestClients.run(client, "mouse 80 80", "button down", "tick", "mouse 800 480", "tick", "button up", "tick");
        String json = TestClients.savedConfig();
        assertTrue(json.contains("\"coordsX\": 51") && json.contains("\"coordsY\": 46"), json);
        String back = TestClients.run(client, "press ESCAPE", "tick", "screen", "hud");
        assertTrue(back.contains("MainUI") && !back.contains("Press Shift to exit"), back);
    }

    /** Drags clamp to 0..100; a screen opening mid-drag ends it (saved), leaves edit mode and keeps its cursor. */
    @Test
    @Order(2)
    void dragsClampAndAnOpeningScreenEndsEditMode() throws Exception {
        // Entering edit mode centres the cursor (GUI 240,135), inside the moved coordinates' hit box.
        TestClients.run(client, "click edit", "tick", "button down", "tick", "mouse 99999 99999", "tick");
        assertEquals(100, Config.get().coordsX);
        assertEquals(100, Config.get().coordsY);
        TestClients.run(client, "mouse -99999 -99999", "tick", "press V", "tick 2");
        String json = TestClients.savedConfig();
        assertTrue(json.contains("\"coordsX\": 0") && json.contains("\"coordsY\": 0"), json);
        assertFalse(DraggableHud.isEditMode());
        assertTrue(TestClients.run(client, "screen").contains("VoiceSettingsUI"));
        // The screen keeps the cursor edit mode showed.
        assertEquals(GLFW.GLFW_CURSOR_NORMAL, GLFW.glfwGetInputMode(Minecraft.getInstance().getWindow().handle(), GLFW.GLFW_CURSOR));
    }
}
