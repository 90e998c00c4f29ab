/*
 * Drives the emote wheel on G through one in-process client shared by all three tests. Each test
 * starts with rejoin, so an earlier test's animation or camera does not carry over. Holding G
 * opens EmoteUI only when no other screen is open. Releasing G closes the wheel, and only a
 * hovered slice plays an emote and moves the camera to third person.
 */
package de.belretia.UI;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belretia.TestClients;

import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.client.StandInClient;

class EmoteTest {
    private static StandInClient client;

    @BeforeAll
    static void start() throws Exception {
        client = TestClients.start(Map.of());
    }

    /** A fresh world (a new local player, no animation) seen from first person. */
    private static void rejoin() {
        // Reset before joining, since a played emote leaves the camera in third person and the
        // no-slice test expects first person.
        Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
        TestClients.run(client, "join localhost:1", "tick");
    }

    @Test
    void holdingGOpensTheWheelAndReleasingPlaysTheHoveredEmoteInThirdPerson() {
        rejoin();
        String out = TestClients.run(client, "hold G", "tick 3", "screen");
        assertTrue(out.contains("EmoteUI") && out.contains("\"Wave\"") && out.contains("\"Shrug\""), out);
        out = TestClients.run(client, "hover Dance", "tick", "release G", "tick", "screen", "state");
        assertTrue(out.contains("no screen") && out.contains("camera: THIRD_PERSON_BACK")
                && out.contains("animation citrus:wave"), out);
    }

    @Test
    void releasingGWithNoSliceHoveredPlaysNothing() {
        rejoin();
        String out = TestClients.run(client, "hold G", "tick", "release G", "tick", "screen", "state");
        assertTrue(out.contains("no screen") && out.contains("camera: FIRST_PERSON") && out.contains("animation none"), out);
    }

    @Test
    void gDoesNothingWhileAnotherScreenIsOpen() {
        rejoin();
        // Right Shift opens MainUI first, and holding G afterwards must not replace it.
        String out = TestClients.run(client, "press RIGHT_SHIFT", "tick", "hold G", "tick", "screen");
        assertTrue(out.contains("MainUI") && !out.contains("EmoteUI"), out);
        // Releases G and closes the menu so the shared client is left with no screen and no held
        // key.
        TestClients.run(client, "release G", "press ESCAPE", "tick");
    }

}
