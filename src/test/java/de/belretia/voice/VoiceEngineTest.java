package de.belretia.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.belretia.TestClients;
import standin.client.StandInClient;

/**
 * The voice engine of one client in a level without a game server or relay (nothing listens at
 * 127.0.0.1:1): mode selection and leaving.
 */
class VoiceEngineTest {
    private static StandInClient alice;
    private static VoiceChatManager vc;

    @BeforeAll
    static void start() throws Exception {
        alice = TestClients.start(Map.of());
        vc = VoiceChatManager.get();
    }

    @AfterAll
    static void stop() {
        alice.run("quit");
    }

    @Test
    void yCyclesTheModesAndAutoWithoutACallIsOff() {
        alice.run("join 127.0.0.1:1");
        while (vc.getMode() != VoiceMode.AUTO) TestClients.run(alice, "press Y", "tick");
        String[] expected = {"AUTO Voice: Off", "OFF Voice: Off", "SERVER Voice: Server Call (no server voice chat)",
                "CLIENT Voice: Client Call (not connected)", "AUTO Voice: Off"};
        for (int i = 0; i < expected.length; i++) {
            if (i > 0) TestClients.run(alice, "press Y", "tick");
            assertEquals(expected[i], vc.getMode() + " " + vc.getStatusText());
        }
    }

    /** Leaving while the mic is being read releases it, and the capture goes on after the next join. */
    @Test
    void leavingReleasesTheMicAndTheNextJoinCapturesAgain() throws Exception {
        // Server mode captures without a server call, so the mic runs in a level of its own.
        alice.run("join 127.0.0.1:1");
        while (vc.getMode() != VoiceMode.SERVER) TestClients.run(alice, "press Y", "tick");
        for (int i = 0; i < 5; i++) {
            alice.run("join 127.0.0.1:1");
            assertTrue(TestClients.tickUntil(alice, vc::isMicAvailable, 1000));
            alice.run("leave");
            assertEquals("Voice: Idle", vc.getStatusText());
            assertFalse(vc.isMicAvailable());
        }
        alice.run("join 127.0.0.1:1");
        alice.run("hold CAPS_LOCK");
        assertTrue(TestClients.tickUntil(alice, vc::isTalking, 2000), "the capture thread died on leave");
        alice.run("release CAPS_LOCK");
    }
}
