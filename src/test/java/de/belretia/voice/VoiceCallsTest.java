package de.belretia.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import de.belretia.TestClients;
import de.belretia.client.Verifier;
import standin.backend.StandInBackend;
import standin.client.StandInClient;
import standin.voice.GameServer;
import standin.voice.VoiceRelay;

/**
 * Voice chat: Alice (this process, capturing a tone) and Bob (a child process, playing into a WAV) on one
 * game server; Bob hears the tone over the server call, then over the relay.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VoiceCallsTest {
    /**
     * Static because the BeforeAll and AfterAll methods and both ordered tests share one setup.
     */
    private static GameServer server;
    private static VoiceRelay relay;
    private static StandInBackend backend;
    private static StandInClient alice;
    private static TestClients.Proc bob;
    private static Path bobWav;
    /**
     * A static TempDir is created once for the whole class, so both WAV files last across the
     * tests.
     */
    @TempDir
    static Path dir;

    /** Both sign in (the client call needs it), join the game server and have both calls up. */
    @BeforeAll
    static void start() throws Exception {
        server = GameServer.start(0);
        relay = VoiceRelay.start(0);
        // The backend binds port 0, and start returns the port it actually got.
        backend = new StandInBackend(0, null);
        String api = "http://127.0.0.1:" + backend.start();
        bobWav = dir.resolve("bob.wav");
        Map<String, String> props = TestClients.backendAt(api);
        Map<String, String> bobProps = TestClients.withRelay(props, relay.port());
        bobProps.put("standin.audio.out", bobWav.toString());
        bob = new TestClients.Proc("Bob", TestClients.BOB, bobProps);
        Map<String, String> aliceProps = TestClients.withRelay(props, relay.port());
        // Alice's microphone plays a mono 440 Hz tone with peak 12000, read from a half-minute
        // file.
        aliceProps.put("standin.audio.in", Wav.toneFile(dir.resolve("tone.wav"), 12000).toString());
        alice = TestClients.start(aliceProps);

        // Both clients must finish signing in before joining, since the client call needs it.
        assertTrue(TestClients.tickUntil(alice, Verifier::isAuthorized, 5000));
        bob.until("tick", "Signed in at the backend as Bob", 8000);
        String join = "join 127.0.0.1:" + server.port();
        assertTrue(alice.run(join).contains("connected"));
        assertTrue(bob.run(join).contains("connected"));
        // Auto: with both calls up, the server call is the one used.
        VoiceChatManager vc = VoiceChatManager.get();
        assertTrue(TestClients.tickUntil(alice,
                () -> vc.isClientCallConnected() && vc.getStatusText().equals("Voice: Server Call"), 5000));
        // Bob's state output is matched including the trailing newline, so a longer status does
        // not count.
        bob.until("state", "voice: Voice: Server Call\n", 8000);
    }

    @AfterAll
    static void stop() throws Exception {
        bob.close();
        alice.run("quit");
        server.stop();
        relay.stop();
        backend.stop();
    }

    @Test
    @Order(1)
    void serverCallSendsWhilePushToTalkIsHeld() throws Exception {
        // Samples written after this byte offset are what Bob's speakers played from now on.
        long mark = Wav.size(bobWav);
        Thread.sleep(300);
        // A peak of 0 means Bob heard silence while Caps Lock was not held.
        assertEquals(0, Wav.peak(Wav.since(bobWav, mark)[0]), "sent without Caps Lock held");

        alice.run("hold CAPS_LOCK");
        assertTone(mark);
        bob.until("hud", "Voice: Server Call: Alice", 8000);
        alice.run("release CAPS_LOCK");
        mark = Wav.size(bobWav);
        Thread.sleep(500);
        // Skipping the first fifth of a second after the mark (SECOND / 5 bytes) lets frames
        // already in flight finish before silence is required.
        assertEquals(0, Wav.peak(Wav.since(bobWav, mark + Wav.SECOND / 5)[0]), "still sending after release");

        // Opens the voice menu, then the player volumes screen, dumps the screen and closes it
        // again.
        String volumes = TestClients.run(alice, "press V", "tick 10", "click Player Volumes...", "tick 10", "screen", "press ESCAPE", "tick");
        assertTrue(volumes.contains("VoicePlayerVolumesUI") && volumes.contains("\"Bob\""), volumes);

        // U toggles mute; the HUD must show the muted status with the call type.
        assertTrue(TestClients.run(alice, "press U", "tick 2", "hud").contains("\"Voice: Muted (Server Call)\""));
        // A frame read before the mute may still go out; the capture stops on the loop's next pass.
        assertTrue(TestClients.tickUntil(alice, () -> !VoiceChatManager.get().isMicAvailable(), 1000));
        alice.run("hold CAPS_LOCK");
        mark = Wav.size(bobWav);
        Thread.sleep(300);
        assertEquals(0, Wav.peak(Wav.since(bobWav, mark)[0]), "sent while muted");
        // Releasing the key and pressing U again unmutes, so the next test starts with the
        // microphone live.
        TestClients.run(alice, "release CAPS_LOCK", "press U", "tick 2");
    }

    @Test
    @Order(2)
    void clientCallCarriesTheToneOverTheRelay() throws Exception {
        // Y cycles through the voice modes, so at most four presses bring each client to the
        // client call.
        for (int i = 0; i < 4 && !alice.run("state").contains("voice: Voice: Client Call"); i++) {
            TestClients.run(alice, "press Y", "tick");
        }
        for (int i = 0; i < 4 && !bob.run("state").contains("voice: Voice: Client Call"); i++) {
            bob.run("press Y");
            bob.run("tick");
        }
        assertTrue(TestClients.tickUntil(alice, () -> VoiceChatManager.get().getStatusText().equals("Voice: Client Call"), 5000));
        bob.until("state", "voice: Voice: Client Call\n", 8000);

        long mark = Wav.size(bobWav);
        alice.run("hold CAPS_LOCK");
        assertTone(mark);
        bob.until("hud", "Voice: Client Call: Alice", 8000);
        alice.run("release CAPS_LOCK");
    }

    /** Bob's speakers play the tone, decoded, within a few seconds of the mark. */
    private static void assertTone(long mark) throws Exception {
        // Bob must hear something within 5 seconds of the mark, or the test fails.
        long end = System.currentTimeMillis() + 5000;
        while (Wav.peak(Wav.since(bobWav, mark)[0]) == 0) {
            assertTrue(System.currentTimeMillis() < end, "Bob heard nothing");
            Thread.sleep(50);
        }
        // The extra 300 ms collects enough tone to measure its frequency.
        Thread.sleep(300);
        short[] left = Wav.since(bobWav, mark)[0];
        // 6000 is half the 12000 peak Alice's tone was written with.
        assertTrue(Wav.peak(left) > 6000, "peak " + Wav.peak(left));
        // The measured frequency may differ from 440 Hz by up to 44 Hz (HZ / 10).
        assertEquals(Wav.HZ, Wav.frequency(left), Wav.HZ / 10);
    }

}
